/*
 * Marker type with no methods; implementing it also makes a class Serializable.
 */
package com.dalsarex.bhramar.updates.model;

import java.io.Serializable;

public interface UpdateInterface extends Serializable{}
