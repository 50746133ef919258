/*
 * Empty interface that declares no methods.
 */
package com.dalsarex.bhramar.updates.ui;

public interface OnPreparedListener {

}
