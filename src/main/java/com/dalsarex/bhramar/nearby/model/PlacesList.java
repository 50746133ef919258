/*
 * Holds a parsed place-search reply: its status string and the list of places found.
 */
package com.dalsarex.bhramar.nearby.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {

   @Key
   public String status;
   @Key
   public List<Place> results;
}
