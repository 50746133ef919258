// A small working replacement for the app's server, which can't be had: the profile paths
// (friend requests, my posts, testimonials, my comments).
package geoserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ProfilePaths {

	private final Store s;

	ProfilePaths(Store s) {
		this.s = s;
	}

	/** GET uname, pwd, [count]: the user's own active publications, newest first. */
	void publicationsByMe(GeoserveServer.Req r) throws Exception {
		if (s.login(r.p("uname"), r.p("pwd")) == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		List<Store.Publication> mine = new ArrayList<Store.Publication>();
		for (Store.Publication p : s.publications.values())
			if (p.active && p.creator.equals(r.p("uname")))
				mine.add(p);
		Collections.reverse(mine);
		int count = (int) Store.num(r.p("count"), mine.size());
		r.json(200, publications(mine.subList(0, Math.min(count, mine.size()))));
	}

	/** POST form uname, pwd, pubId: unpublishes it; its creator or a doctor of its provider may. */
	void deactivatePublication(GeoserveServer.Req r) throws Exception {
		JsonObject a = s.login(r.p("uname"), r.p("pwd"));
		Store.Publication p = s.publications.get(Store.num(r.p("pubId"), -1));
		String role = Store.str(a, "role");
		if (a == null)
			r.text(404, "Invalid credentials");
		else if (p == null || !p.active)
			r.text(404, "No such publication");
		else if (!p.creator.equals(r.p("uname")) && !"Approver".equals(role) && !"Administrator".equals(role))
			r.text(406, "Not allowed");
		else {
			p.active = false;
			r.text(200, "deactivated");
		}
	}

	/** GET uname, pwd: {"Total":n,"CommentsData":{"Comments":[{"Comment":{...}}]}}, the user's comments, newest first. */
	void viewCommentsByMe(GeoserveServer.Req r) throws Exception {
		JsonObject me = s.login(r.p("uname"), r.p("pwd"));
		if (me == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		JsonArray list = new JsonArray();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			Store.Comment c = s.comments.get(i);
			Store.Publication p = s.publications.get(c.pub);
			if (!c.user.equals(r.p("uname")) || !p.active)
				continue;
			JsonObject o = HomePaths.obj("text", c.text, "postedAsName", Store.str(me, "fullName"), "conversingAs", "");
			o.addProperty("id", c.id);
			o.addProperty("badgeSize", 0);
			o.addProperty("groupSize", 0);
			o.addProperty("postedAs", c.postedAs);
			o.addProperty("postedAt", c.postedAt);
			JsonObject u = HomePaths.obj("userName", c.user, "emailAddress", Store.str(me, "emailAddress"));
			u.add("id", me.get("id"));
			o.add("User", u);
			o.add("Publication", publication(p));
			list.add(HomePaths.wrap("Comment", o));
		}
		JsonObject o = new JsonObject();
		o.addProperty("Total", list.size());
		o.add("CommentsData", HomePaths.wrap("Comments", list));
		r.json(200, o);
	}

	/** {"Publications":[{"imagePath":"","Publication":{...}}]}. */
	private JsonObject publications(List<Store.Publication> list) {
		JsonArray a = new JsonArray();
		for (Store.Publication p : list) {
			JsonObject o = HomePaths.obj("imagePath", "");
			o.add("Publication", publication(p));
			a.add(o);
		}
		return HomePaths.wrap("Publications", a);
	}

	private JsonObject publication(Store.Publication p) {
		JsonObject creator = s.accounts.get(p.creator);
		String category = field(p, "categoryName"), provider = p.fields.containsKey("providerName") ? p.fields.get("providerName")
				: Store.PROVIDER;
		JsonObject o = HomePaths.obj("id", "" + p.id, "creator", p.creator, "orderName", Store.str(creator, "fullName"),
				"orderPhone", Store.str(creator, "mobileNumber"), "contactEmail", Store.str(creator, "emailAddress"),
				"favStatusWithViewer", "0", "isRecalled", "false", "startDate", "" + p.createdAt,
				"eventStartDate", "" + date(p.fields.get("eventStartDate"), p.createdAt), "title", field(p, "title"),
				"titleRegional", "", "description", field(p, "details"), "descriptionRegional", "", "keywordMatched", category,
				"avgRating", "0", "filePath", "", "status", field(p, "status"), "isHot", "false", "isOfInterest", "false",
				"isClosedGroup", "false", "Provider", provider);
		o.addProperty("numberOfImages", 0);
		o.addProperty("numberOfFiles", 0);
		o.addProperty("numReviews", 0);
		o.addProperty("orderId", Store.num(p.fields.get("orderId"), -1));
		String product = p.fields.get("productName");
		o.add("Product", HomePaths.obj("name", product != null ? product : category, "nameRegional", "", "category", category,
				"price", "0"));
		JsonArray keywords = new JsonArray();
		keywords.add(HomePaths.obj("Keyword", category));
		o.add("keywords", keywords);
		return o;
	}

	private static String field(Store.Publication p, String key) {
		return p.fields.containsKey(key) ? p.fields.get(key) : "";
	}

	/** The app sends dates as yyyy/MM/dd, with " hh:mm a" for timed ones; the replies carry ms. */
	private static long date(String text, long fallback) {
		for (String f : new String[] { "yyyy/MM/dd hh:mm a", "yyyy/MM/dd" })
			try {
				return new SimpleDateFormat(f).parse(text).getTime();
			} catch (Exception e) {
			}
		return fallback;
	}
}
