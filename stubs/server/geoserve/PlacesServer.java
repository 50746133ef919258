// A small working replacement for the Google Places web service, which can't be had: nearby search and place
// details, answered from the data file stubs/server/places.json.
package geoserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class PlacesServer {

	private final HttpServer http;
	private final JsonArray places;

	private PlacesServer(String file) throws IOException {
		places = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonArray();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/maps/api/place/", this::handle);
	}

	/** Serves stubs/server/places.json (paths are taken from the project directory). */
	public static PlacesServer start() {
		try {
			PlacesServer s = new PlacesServer("stubs/server/places.json");
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The address to give as the system property bhramar.places. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/maps/api/place";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			GeoserveServer.Req r = new GeoserveServer.Req(ex);
			String path = ex.getRequestURI().getPath();
			JsonObject out = new JsonObject();
			if (path.endsWith("/nearbysearch/json"))
				search(r, out);
			else if (path.endsWith("/details/json"))
				details(r, out);
			else
				out.addProperty("status", "INVALID_REQUEST");
			r.json(200, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** location=lat,lng, radius (m), types a|b: the places of any of the types within the radius, in file order. */
	private void search(GeoserveServer.Req r, JsonObject out) {
		// The key parameter is never read here, while the Places web service refuses a request
		// without a valid key and answers with status REQUEST_DENIED.
		String[] at = r.p("location") == null ? new String[0] : r.p("location").split(",");
		if (at.length != 2 || r.p("radius") == null) {
			out.addProperty("status", "INVALID_REQUEST");
			return;
		}
		double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]), radius = Double.parseDouble(r.p("radius"));
		List<String> types = r.p("types") == null ? null : Arrays.asList(r.p("types").split("\\|"));
		JsonArray results = new JsonArray();
		for (JsonElement e : places) {
			JsonObject p = e.getAsJsonObject(), loc = p.getAsJsonObject("geometry").getAsJsonObject("location");
			boolean typed = types == null;
			for (JsonElement t : p.getAsJsonArray("types"))
				typed |= types != null && types.contains(t.getAsString());
			if (typed && metres(lat, lng, loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble()) <= radius) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "reference", "name", "vicinity", "types", "geometry" })
					if (p.has(k))
						o.add(k, p.get(k));
				results.add(o);
			}
		}
		// Every matching place comes back in one reply, in file order, unlike the Places web
		// service, which ranks by prominence by default and returns at most twenty results a page
		// with a next_page_token.
		out.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
		out.add("results", results);
	}

	/** reference: the place's full record, NOT_FOUND for an unknown reference. */
	private void details(GeoserveServer.Req r, JsonObject out) {
		for (JsonElement e : places)
			if (e.getAsJsonObject().get("reference").getAsString().equals(r.p("reference"))) {
				out.addProperty("status", "OK");
				out.add("result", e);
				return;
			}
		out.addProperty("status", "NOT_FOUND");
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static void main(String[] args) {
		System.out.println(start().base());
	}
}
