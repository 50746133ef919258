// A small working replacement for the app's server, which can't be had: group members, finding people and
// friend requests between accounts.
package geoserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class SocialPaths {

	/** A request of from to to: status 0 pending, 1 accepted, 2 rejected. */
	static class Request {
		String from, to;
		int status;
		long on;
	}

	private final Store s;
	private final List<Request> requests = new ArrayList<Request>();

	SocialPaths(Store s) {
		this.s = s;
	}

	/** The caller named by key, with the password in pwd. */
	private JsonObject caller(GeoserveServer.Req r, String key) {
		return r.p("pwd") == null ? null : s.login(r.p(key), r.p("pwd"));
	}

	private Request request(String from, String to) {
		for (Request q : requests)
			if (q.from.equals(from) && q.to.equals(to))
				return q;
		return null;
	}

	private int id(String user) {
		return s.accounts.get(user).get("id").getAsInt();
	}

	/** GET uname, pwd, partialName, count: the first count others whose name, user name or mobile number holds partialName. */
	void findByName(GeoserveServer.Req r) throws Exception {
		if (caller(r, "uname") == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		String me = r.p("uname"), part = r.p("partialName") == null ? "" : r.p("partialName").trim().toLowerCase();
		long count = Store.num(r.p("count"), -1);
		JsonArray list = new JsonArray();
		for (JsonObject a : s.accounts.values()) {
			String u = Store.str(a, "userName");
			if (count >= 0 && list.size() >= count)
				break;
			if (u.equals(me) || !(Store.str(a, "fullName") + "\n" + u + "\n" + Store.str(a, "mobileNumber")).toLowerCase().contains(part))
				continue;
			JsonObject o = HomePaths.wrap("Subscriber", HomePaths.obj("fullName", Store.str(a, "fullName"), "emailAddress",
					Store.str(a, "emailAddress"), "userName", u, "mobileNumber", Store.str(a, "mobileNumber"), "id", "" + id(u)));
			Request q = request(me, u) != null ? request(me, u) : request(u, me);
			if (q != null) {
				JsonObject f = new JsonObject();
				f.addProperty("from", id(q.from));
				f.addProperty("to", id(q.to));
				f.addProperty("status", q.status);
				o.add("FriendRequest", f);
			}
			list.add(o);
		}
		r.json(200, HomePaths.wrap("Subscribers", list));
	}

	/** POST form requested, requestor (the caller), pwd: a new pending request; 406 when one stands between them. */
	void requestFriendship(GeoserveServer.Req r) throws Exception {
		String me = r.p("requestor"), to = r.p("requested");
		if (caller(r, "requestor") == null)
			r.text(404, "Invalid credentials");
		else if (to == null || !s.accounts.containsKey(to))
			r.text(404, "Unknown user");
		else if (to.equals(me) || request(me, to) != null || request(to, me) != null)
			r.text(406, "Request already made");
		else {
			Request q = new Request();
			q.from = me;
			q.to = to;
			q.on = System.currentTimeMillis();
			requests.add(q);
			r.text(200, "Requested");
		}
	}

	/** POST form requested (the caller), requestor, status 1 (accept) or 2 (reject), pwd: answers a pending request. */
	void changeFriendshipStatus(GeoserveServer.Req r) throws Exception {
		Request q = r.p("requestor") == null ? null : request(r.p("requestor"), r.p("requested"));
		if (caller(r, "requested") == null)
			r.text(404, "Invalid credentials");
		else if (q == null || q.status != 0)
			r.text(404, "No pending request");
		else if (!"1".equals(r.p("status")) && !"2".equals(r.p("status")))
			r.text(406, "Invalid status");
		else {
			q.status = Integer.parseInt(r.p("status"));
			r.text(200, "Status changed");
		}
	}

	/** POST form requested, requestor (the caller), pwd: withdraws the caller's pending request. */
	void cancelFriendshipRequest(GeoserveServer.Req r) throws Exception {
		Request q = r.p("requested") == null ? null : request(r.p("requestor"), r.p("requested"));
		if (caller(r, "requestor") == null)
			r.text(404, "Invalid credentials");
		else if (q == null || q.status != 0)
			r.text(404, "No pending request");
		else {
			requests.remove(q);
			r.text(200, "Cancelled");
		}
	}

	/** POST form requested (who asked), requestor (the caller, who rejected), pwd: the request is pending again. */
	void undoFriendshipRejection(GeoserveServer.Req r) throws Exception {
		Request q = r.p("requested") == null ? null : request(r.p("requested"), r.p("requestor"));
		if (caller(r, "requestor") == null)
			r.text(404, "Invalid credentials");
		else if (q == null || q.status != 2)
			r.text(404, "No rejected request");
		else {
			q.status = 0;
			r.text(200, "Pending again");
		}
	}

	/**
	 * GET requested (the caller), pwd: {"FriendRequests":[{"FriendRequest":{from:{...}, on, to, status}}]} with the
	 * pending requests to the caller; with none the array is left out, which the app reads as "No more Pending requests".
	 */
	void getFriendRequests(GeoserveServer.Req r) throws Exception {
		String me = r.p("requested");
		if (caller(r, "requested") == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		JsonArray list = new JsonArray();
		for (Request q : requests)
			if (q.to.equals(me) && q.status == 0) {
				JsonObject f = new JsonObject();
				f.add("from", profile(q.from));
				f.addProperty("on", q.on);
				f.addProperty("to", id(me));
				f.addProperty("status", q.status);
				list.add(HomePaths.wrap("FriendRequest", f));
			}
		r.json(200, list.size() == 0 ? new JsonObject() : HomePaths.wrap("FriendRequests", list));
	}

	/**
	 * GET requestor (the caller), pwd: {"FriendRequests":[{"FriendRequest":{from, to:{...}, on, status}}]} with the requests
	 * the caller made and their states (0 pending, 1 accepted, 2 rejected).
	 */
	void getFriendRequestsStatus(GeoserveServer.Req r) throws Exception {
		String me = r.p("requestor");
		if (caller(r, "requestor") == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		JsonArray list = new JsonArray();
		for (Request q : requests)
			if (q.from.equals(me)) {
				JsonObject f = new JsonObject();
				f.addProperty("from", id(me));
				f.add("to", profile(q.to));
				f.addProperty("on", q.on);
				f.addProperty("status", q.status);
				list.add(HomePaths.wrap("FriendRequest", f));
			}
		r.json(200, HomePaths.wrap("FriendRequests", list));
	}

	/** The accepted friends of user, as the login reads them: [{"Friend":{id, fullName, userName, ...}}]. */
	JsonArray friends(String user) {
		JsonArray list = new JsonArray();
		for (Request q : requests)
			if (q.status == 1 && (q.from.equals(user) || q.to.equals(user)))
				list.add(HomePaths.wrap("Friend", profile(q.from.equals(user) ? q.to : q.from)));
		return list;
	}

	/**
	 * GET uname, pwd, providerName, count: {"Subscribers":[{"Subscriber":{...,role,groups}}]}, the others in the caller's
	 * groups (of providerName when given), each with the groups shared with the caller; at most count of them when
	 * count is above 0.
	 */
	void viewAllFriends(GeoserveServer.Req r) throws Exception {
		String me = r.p("uname");
		if (caller(r, "uname") == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		Set<String> mine = s.memberships.containsKey(me) ? s.memberships.get(me) : new LinkedHashSet<String>();
		JsonArray list = new JsonArray();
		for (JsonObject a : s.accounts.values()) {
			String u = Store.str(a, "userName");
			JsonArray groups = new JsonArray();
			List<String> names = new ArrayList<String>();
			for (Store.Group g : s.groups.values())
				if (!u.equals(me) && mine.contains(g.id) && s.memberships.containsKey(u) && s.memberships.get(u).contains(g.id)
						&& (r.p("providerName") == null || g.provider.name.equals(r.p("providerName")))) {
					groups.add(HomePaths.wrap("Group", HomePaths.obj("name", g.name, "id", g.id, "role", "Viewer", "admin", "false",
							"canSubPostToGroup", "true", "hasView", "true")));
					names.add(g.name);
				}
			if (groups.size() == 0 || Store.num(r.p("count"), 0) > 0 && list.size() >= Store.num(r.p("count"), 0))
				continue;
			JsonObject o = profile(u);
			o.addProperty("groupInfo", String.join(", ", names));
			o.addProperty("role", Store.str(a, "role").isEmpty() ? "Viewer" : Store.str(a, "role"));
			o.add("groups", groups);
			list.add(HomePaths.wrap("Subscriber", o));
		}
		r.json(200, HomePaths.wrap("Subscribers", list));
	}

	/** GET uname, pwd, friendName (a user name): {"conversationId":"<id>"} of their one-to-one conversation, "0" for none yet. */
	void getConversationBetween(GeoserveServer.Req r) throws Exception {
		String me = r.p("uname"), other = r.p("friendName");
		if (caller(r, "uname") == null)
			r.json(404, AccountPaths.error("Invalid credentials"));
		else if (other == null || !s.accounts.containsKey(other))
			r.json(404, AccountPaths.error("Unknown user"));
		else {
			String id = "0";
			for (Store.Conversation c : s.conversations.values())
				if (c.publicationId == -1 && c.members.size() == 2 && c.members.contains(me) && c.members.contains(other))
					id = "" + c.id;
			r.json(200, HomePaths.obj("conversationId", id));
		}
	}

	/** The public profile of user: id (a number) and the Subscriber fields the app's friend parsers read. */
	private JsonObject profile(String user) {
		JsonObject a = s.accounts.get(user), o = new JsonObject();
		o.addProperty("id", id(user));
		for (String k : new String[] { "fullName", "userName", "homeLatlon", "education", "profession", "mobileNumber", "emailAddress" })
			o.addProperty(k, Store.str(a, k));
		o.addProperty("age", Store.num(Store.str(a, "age"), 0));
		o.addProperty("isMarried", Store.str(a, "isMarried"));
		o.addProperty("isPublic", Store.str(a, "isPublic"));
		return o;
	}
}
