/*
 * Holds a parsed place-details reply, its status string and one Place filled through the @Key
 * fields, and prints that place when one is present.
 */
package com.dalsarex.bhramar.nearby.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class PlaceDetails implements Serializable {
	 @Key
     public String status;
 
    @Key
    public Place result;

    @Override
    public String toString() {
       if (result!=null) {
          return result.toString();
       }
       return super.toString();
    }
}
