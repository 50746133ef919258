package com.dalsarex.bhramar.nearby.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One place of a Places search result (reference, name) or of a details reply (address,
 * phone, icon, geometry).
 */
public class Place implements Serializable {

	@Key
	public String reference;

	@Key
	public String name;

	@Key
	public String icon;

	@Key
	public String formatted_address;

	@Key
	public String formatted_phone_number;

	@Key
	public Geometry geometry;

	public static class Geometry implements Serializable {
		@Key
		public Location location;
	}

	public static class Location implements Serializable {
		@Key
		public double lat;

		@Key
		public double lng;
	}

	@Override
	public String toString() {
		return name + " - " + reference;
	}
}
