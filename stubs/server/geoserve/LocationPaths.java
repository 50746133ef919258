// A small working replacement for the app's server, which can't be had: the publications around a point
// (mapKeywords), asked for by the background location service.
package geoserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class LocationPaths {

	private final Store s;

	LocationPaths(Store s) {
		this.s = s;
	}

	/**
	 * GET uname, pwd, lat, lon, radius (m), headersOnly, getAll, providerName, [group]: {"Publications":[...]} with
	 * the publications whose latlon ("lat-lon", as createPublication got it) lies within radius of lat, lon.
	 */
	void mapKeywords(GeoserveServer.Req r) throws Exception {
		if (s.login(r.p("uname"), r.p("pwd")) == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		double lat = Double.parseDouble(r.p("lat")), lon = Double.parseDouble(r.p("lon")), radius = Double.parseDouble(r.p("radius"));
		JsonArray list = new JsonArray();
		for (Store.Publication p : s.publications.values()) {
			String[] at = p.fields.containsKey("latlon") ? p.fields.get("latlon").split("-") : new String[0];
			if (at.length == 2 && PlacesServer.metres(lat, lon, Double.parseDouble(at[0]), Double.parseDouble(at[1])) <= radius)
				list.add(publication(p));
		}
		r.json(200, HomePaths.wrap("Publications", list));
	}

	private JsonObject publication(Store.Publication p) {
		JsonObject creator = s.accounts.get(p.creator);
		String category = field(p, "categoryName", ""), place = field(p, "locationName", "");
		String provider = field(p, "providerName", Store.PROVIDER);
		JsonObject o = HomePaths.obj("id", "" + p.id, "creator", p.creator, "title", field(p, "title", ""),
				"description", field(p, "details", ""), "startDate", "" + p.createdAt, "status", field(p, "status", "1"),
				"isHot", "false", "isOfInterest", "true", "isClosedGroup", "false", "Provider", provider);
		o.add("Product", HomePaths.obj("name", category, "category", category));
		JsonObject store = HomePaths.obj("name", Store.str(creator, "fullName"), "nameRegional", "", "Address", place,
				"AddressRegional", "", "Phone", Store.str(creator, "mobileNumber"));
		store.add("Location", HomePaths.obj("name", place, "latlon", p.fields.get("latlon")));
		JsonArray stores = new JsonArray();
		stores.add(HomePaths.wrap("Store", store));
		o.add("stores", stores);
		JsonArray keywords = new JsonArray();
		keywords.add(HomePaths.obj("Keyword", category));
		o.add("keywords", keywords);
		JsonObject item = HomePaths.wrap("Publication", o);
		item.addProperty("imagePath", "");
		return item;
	}

	private static String field(Store.Publication p, String key, String fallback) {
		String v = p.fields.get(key);
		return v == null || v.isEmpty() || "null".equals(v) ? fallback : v;
	}
}
