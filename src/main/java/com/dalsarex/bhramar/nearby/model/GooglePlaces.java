package com.dalsarex.bhramar.nearby.model;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Client of the Google Places web service: nearby search and place details. The base address is
 * read from the system property "bhramar.places" so that a local replacement can answer instead.
 */
public class GooglePlaces {

	// Google API key of the app (Places API)
	private static final String API_KEY = "YOUR_PLACES_API_KEY";

	private static final String PLACES_BASE_URL = "https://maps.googleapis.com/maps/api/place";

	private static final NetHttpTransport HTTP_TRANSPORT = new NetHttpTransport();

	/**
	 * Places of the given types ("atm", or several joined with '|') within radius metres of the
	 * point.
	 */
	public PlacesList search(double latitude, double longitude, double radius, String types)
			throws Exception {
		GenericUrl url = new GenericUrl(getBaseUrl() + "/nearbysearch/json");
		url.put("key", API_KEY);
		url.put("location", latitude + "," + longitude);
		url.put("radius", (long) radius);
		url.put("sensor", "false");
		if (types != null) {
			url.put("types", types);
		}
		HttpRequest request = createRequestFactory().buildGetRequest(url);
		return request.execute().parseAs(PlacesList.class);
	}

	/**
	 * Full details (address, phone, location) of the place with this reference.
	 */
	public PlaceDetails getPlaceDetails(String reference) throws Exception {
		GenericUrl url = new GenericUrl(getBaseUrl() + "/details/json");
		url.put("key", API_KEY);
		url.put("reference", reference);
		url.put("sensor", "false");
		HttpRequest request = createRequestFactory().buildGetRequest(url);
		return request.execute().parseAs(PlaceDetails.class);
	}

	private static String getBaseUrl() {
		return System.getProperty("bhramar.places", PLACES_BASE_URL);
	}

	private static HttpRequestFactory createRequestFactory() {
		return HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) {
				request.setParser(new JsonObjectParser(GsonFactory.getDefaultInstance()));
			}
		});
	}
}
