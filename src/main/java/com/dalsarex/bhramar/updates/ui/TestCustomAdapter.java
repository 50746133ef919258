/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalsarex.bhramar.updates.ui;

public class TestCustomAdapter {
}
