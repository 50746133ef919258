// A small working replacement for the app's server, which can't be had: the update paths (publications
// shown as updates, their comments, saves, actions, abuse reports, images and PDF files).
package geoserve;

import static geoserve.HomePaths.obj;
import static geoserve.HomePaths.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UpdatesPaths {

	private final Store s;
	/** User name to the publications the user saved. */
	private final Map<String, Set<Long>> saved = new HashMap<String, Set<Long>>();
	/** User name to the publications the user reported as abuse. */
	private final Map<String, Set<Long>> reported = new HashMap<String, Set<Long>>();
	/** Publication to the users who acted on it (viewed, shared, called, saved, answered an event...). */
	private final Map<Long, Set<String>> acted = new HashMap<Long, Set<String>>();

	UpdatesPaths(Store s) {
		this.s = s;
	}

	/**
	 * GET uname, pwd, providerName, keywords ("ALL" or "A|B", categories; "MY GROUPS" matches those by
	 * the user and by members of the user's groups), headersOnly: the active updates of that
	 * provider by the user and by members of the user's groups, and those whose latlon lies within radius (m) of lat,
	 * lon, less those the user reported, as {"Publications":[{"Publication":{...}}]}; no keywords means any;
	 * headers only leave out the description.
	 */
	void mapKeywords(GeoserveServer.Req r) throws Exception {
		String me = r.p("uname");
		if (s.login(me, r.p("pwd")) == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		// the app URL-encodes the keywords, so a '+' there is a space ("MY+GROUPS")
		String k = r.p("keywords") == null ? "" : r.p("keywords").replace('+', ' ').toUpperCase();
		List<String> kws = Arrays.asList(k.split("\\|"));
		JsonArray list = new JsonArray();
		for (Store.Publication p : s.publications.values())
			if (p.active && !set(reported, me).contains(p.id) && (k.isEmpty() || kws.contains("ALL") || kws.contains(category(p).toUpperCase())
					|| kws.contains("MY GROUPS") && visible(p, me))
					&& (visible(p, me) && field(p, "providerName").equals(r.p("providerName")) || near(p, r)))
				list.add(wrap("Publication", publication(p, me, !"true".equals(r.p("headersOnly")))));
		r.json(200, wrap("Publications", list));
	}

	/** Whether the publication's latlon ("lat-lon", as createPublication got it) lies within radius (m) of lat, lon. */
	private static boolean near(Store.Publication p, GeoserveServer.Req r) {
		String[] at = field(p, "latlon").split("-");
		return r.p("radius") != null && at.length == 2 && PlacesServer.metres(Double.parseDouble(r.p("lat")),
				Double.parseDouble(r.p("lon")), Double.parseDouble(at[0]), Double.parseDouble(at[1])) <= Double.parseDouble(r.p("radius"));
	}

	/** GET uname, pwd, pubId: {"Publication":{...}} with its description and the users who acted on it; 404 when gone. */
	void getUpdateDetails(GeoserveServer.Req r) throws Exception {
		Store.Publication p = find(r);
		if (p == null)
			return;
		JsonObject o = publication(p, r.p("uname"), true);
		List<String> others = new ArrayList<String>(set(acted, p.id));
		others.remove(r.p("uname"));
		o.addProperty("type", category(p));
		o.addProperty("isShareable", "true");
		o.addProperty("isDiscussable", "true");
		o.addProperty("isReviewable", "true");
		o.addProperty("friendsWhoActedOnUpdate", others.isEmpty() ? "null" : String.join(",", others));
		r.json(200, wrap("Publication", o));
	}

	/** GET uname, pwd, pubId, count: the last count comments, oldest first, with the total. */
	void viewCommentsForPublication(GeoserveServer.Req r) throws Exception {
		Store.Publication p = find(r);
		if (p == null)
			return;
		List<Store.Comment> all = new ArrayList<Store.Comment>();
		for (Store.Comment c : s.comments)
			if (c.pub == p.id)
				all.add(c);
		int count = (int) Store.num(r.p("count"), all.size());
		JsonArray list = new JsonArray();
		for (Store.Comment c : all.subList(Math.max(0, all.size() - count), all.size())) {
			JsonObject a = s.accounts.get(c.user);
			JsonObject o = obj("text", c.text, "postedAsName", Store.str(a, "fullName"), "conversingAs", c.user);
			o.addProperty("id", c.id);
			o.addProperty("badgeSize", 0);
			o.addProperty("groupSize", 0);
			o.addProperty("postedAs", c.postedAs);
			o.addProperty("postedAt", c.postedAt);
			JsonObject u = obj("userName", c.user, "emailAddress", Store.str(a, "emailAddress"));
			u.addProperty("id", a.get("id").getAsLong());
			o.add("User", u);
			o.add("Publication", publication(p, r.p("uname"), false));
			list.add(wrap("Comment", o));
		}
		JsonObject o = new JsonObject();
		o.addProperty("Total", all.size());
		o.add("CommentsData", wrap("Comments", list));
		r.json(200, o);
	}

	/** POST uname, pwd, pubId, postedAs, text: 201 "id=<id>"; 406 when the update was unpublished. */
	void createComment(GeoserveServer.Req r) throws Exception {
		Store.Publication p = s.publications.get(Store.num(r.p("pubId"), -1));
		if (s.login(r.p("uname"), r.p("pwd")) == null || p == null)
			r.text(404, "Invalid credentials or update");
		else if (!p.active)
			r.text(406, "This update is no longer available");
		else if (r.p("text") == null || r.p("text").trim().isEmpty())
			r.text(406, "Please enter a comment");
		else {
			Store.Comment c = new Store.Comment();
			c.id = s.nextId++;
			c.pub = p.id;
			c.user = r.p("uname");
			c.text = r.p("text");
			c.postedAs = (int) Store.num(r.p("postedAs"), 1);
			c.postedAt = System.currentTimeMillis();
			s.comments.add(c);
			r.text(201, "id=" + c.id);
		}
	}

	/** POST uname, pwd, pubId, saved (true/false): the update's favourite status for that user. */
	void saveToFavorites(GeoserveServer.Req r) throws Exception {
		long id = Store.num(r.p("pubId"), -1);
		if (s.login(r.p("uname"), r.p("pwd")) == null || !s.publications.containsKey(id))
			r.text(404, "Invalid credentials or update");
		else {
			if ("true".equals(r.p("saved")))
				set(saved, r.p("uname")).add(id);
			else
				set(saved, r.p("uname")).remove(id);
			r.text(200, "saved=" + r.p("saved"));
		}
	}

	/** POST pubId, uname, actionId, startTime, endTime, additionalInfo...: the user is counted as having acted on it. */
	void actedOnUpdate(GeoserveServer.Req r) throws Exception {
		long id = Store.num(r.p("pubId"), -1);
		if (!s.publications.containsKey(id) || !s.accounts.containsKey(r.p("uname")))
			r.text(404, "Unknown update or user");
		else {
			set(acted, id).add(r.p("uname"));
			r.text(200, "actionId=" + r.p("actionId"));
		}
	}

	/** POST dealId, uname: the update is no longer given to that user. */
	void reportAbuse(GeoserveServer.Req r) throws Exception {
		long id = Store.num(r.p("dealId"), -1);
		if (!s.publications.containsKey(id) || !s.accounts.containsKey(r.p("uname")))
			r.text(404, "Unknown update or user");
		else {
			set(reported, r.p("uname")).add(id);
			r.text(200, "reported");
		}
	}

	/** GET uname, pwd, pubId, [imgId]: the bytes of the update's image imgId (0 when none is named). */
	void downloadPublicationImage(GeoserveServer.Req r) throws Exception {
		Store.Publication p = find(r);
		if (p == null)
			return;
		List<byte[]> images = files(p, false);
		int i = (int) Store.num(r.p("imgId"), 0);
		if (i < images.size())
			r.send(200, "image/png", images.get(i));
		else
			r.text(404, "No image");
	}

	/** GET uname, pwd, pubId: the bytes of the PDF file sent with the update. */
	void downloadPDFFile(GeoserveServer.Req r) throws Exception {
		Store.Publication p = find(r);
		if (p == null)
			return;
		List<byte[]> pdf = files(p, true);
		if (pdf.isEmpty())
			r.text(404, "No file");
		else
			r.send(200, "application/pdf", pdf.get(0));
	}

	/** The active publication named by pubId that the user may see; otherwise answers 404 and returns null. */
	private Store.Publication find(GeoserveServer.Req r) throws Exception {
		Store.Publication p = s.publications.get(Store.num(r.p("pubId"), -1));
		if (s.login(r.p("uname"), r.p("pwd")) != null && p != null && visible(p, r.p("uname")))
			return p;
		r.json(404, AccountPaths.error("No such update"));
		return null;
	}

	private boolean visible(Store.Publication p, String me) {
		return p.active && (p.creator.equals(me) || shareGroup(me, p.creator));
	}

	private boolean shareGroup(String a, String b) {
		Set<String> common = new LinkedHashSet<String>(set(s.memberships, a));
		common.retainAll(set(s.memberships, b));
		return !common.isEmpty();
	}

	/** The update as the app's parsers read it; the creator is its store, clinic (Administrator) posts are featured. */
	private JsonObject publication(Store.Publication p, String me, boolean withDescription) {
		JsonObject a = s.accounts.get(p.creator);
		String cat = category(p);
		JsonObject o = obj("creator", p.creator, "contactEmail", Store.str(a, "emailAddress"),
				"favStatusWithViewer", set(saved, me).contains(p.id) ? "1" : "0", "startDate", "" + p.createdAt,
				"title", field(p, "title"), "titleRegional", "", "keywordMatched", cat, "avgRating", "0",
				"status", p.fields.containsKey("status") ? p.fields.get("status") : "1",
				"isHot", "" + "Administrator".equals(Store.str(a, "role")), "isOfInterest", "true", "isClosedGroup", "true",
				"isVideoExternal", "false", "isEvent", "" + "Invitation".equals(cat), "videoPath", "", "isUploadable",
				"false", "isUniqueCoupon", "false", "couponCode", "", "points", "0", "Provider", field(p, "providerName"));
		o.addProperty("id", p.id);
		if (withDescription) {
			o.addProperty("description", field(p, "details"));
			o.addProperty("descriptionRegional", "");
		}
		long event = date(field(p, "eventStartDate"));
		if (event > 0)
			o.addProperty("eventStartDate", "" + event);
		int comments = 0;
		for (Store.Comment c : s.comments)
			comments += c.pub == p.id ? 1 : 0;
		o.addProperty("numReviews", comments);
		o.addProperty("numberOfImages", files(p, false).size());
		o.addProperty("numberOfFiles", files(p, true).size());
		if (!files(p, true).isEmpty())
			o.addProperty("filePath", "downloadPDFFile?pubId=" + p.id);
		o.add("Product", obj("name", field(p, "productName"), "nameRegional", "", "category", cat, "price", "0"));
		JsonObject store = obj("name", p.creator, "nameRegional", "", "Address", Store.str(a, "address"),
				"AddressRegional", "", "Phone", Store.str(a, "mobileNumber"));
		store.add("Location", obj("name", field(p, "locationName"), "latlon", field(p, "latlon")));
		JsonArray stores = new JsonArray();
		stores.add(wrap("Store", store));
		o.add("stores", stores);
		JsonArray keywords = new JsonArray();
		keywords.add(obj("Keyword", cat));
		o.add("keywords", keywords);
		return o;
	}

	private static String category(Store.Publication p) {
		return field(p, "categoryName");
	}

	private static String field(Store.Publication p, String key) {
		String v = p.fields.get(key);
		return v == null ? "" : v;
	}

	/** The files sent as file1, file2... (base64) with fileExt1, fileExt2...: the PDF ones, or the images. */
	private static List<byte[]> files(Store.Publication p, boolean pdf) {
		List<byte[]> out = new ArrayList<byte[]>();
		for (int i = 1; p.fields.containsKey("file" + i); i++)
			if (!field(p, "file" + i).isEmpty() && field(p, "fileExt" + i).toLowerCase().endsWith(".pdf") == pdf)
				out.add(Base64.getMimeDecoder().decode(field(p, "file" + i)));
		return out;
	}

	/** The app sends dates as yyyy/MM/dd (with " HH:mm" for times); 0 when there is none. */
	private static long date(String v) {
		try {
			return new SimpleDateFormat(v.length() > 10 ? "yyyy/MM/dd HH:mm" : "yyyy/MM/dd").parse(v).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static <K, V> Set<V> set(Map<K, Set<V>> m, K key) {
		Set<V> v = m.get(key);
		if (v == null)
			m.put(key, v = new LinkedHashSet<V>());
		return v;
	}
}
