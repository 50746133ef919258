// A small working replacement for the app's server, which can't be had: the home-shell paths
// (groups, publications, chat messages).
package geoserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HomePaths {

	private final Store s;

	HomePaths(Store s) {
		this.s = s;
	}

	/** GET uname, pwd, appKey, getOpenUpdates: the Providers JSON of the user's groups. */
	void getGroupCategories(GeoserveServer.Req r) throws Exception {
		if (s.login(r.p("uname"), r.p("pwd")) == null)
			r.json(404, AccountPaths.error("Invalid credentials"));
		else
			r.json(200, providers(r.p("uname"), "true".equals(r.p("getOpenUpdates"))));
	}

	/** POST form uname, pwd, groupId (the group code typed by the user), getOpenUpdates: joins the group, answers Providers JSON. */
	void addToGroup(GeoserveServer.Req r) throws Exception {
		Store.Group g = r.p("groupId") == null ? null : s.groups.get(r.p("groupId").trim());
		if (s.login(r.p("uname"), r.p("pwd")) == null)
			r.text(404, "Invalid credentials");
		else if (g == null)
			r.text(404, "Invalid group code");
		else {
			Set<String> mine = s.memberships.get(r.p("uname"));
			if (mine == null)
				s.memberships.put(r.p("uname"), mine = new HashSet<String>());
			mine.add(g.id);
			r.json(200, providers(r.p("uname"), "true".equals(r.p("getOpenUpdates"))));
		}
	}

	/** {"Providers":[{"Provider":{name, imagePath, Categories:[{Category:{id,name}}], Groups:[{Group:{...}}]}}]}. */
	private JsonObject providers(String user, boolean openUpdates) {
		Set<String> mine = s.memberships.get(user);
		JsonArray list = new JsonArray();
		for (Store.Provider p : s.providers.values()) {
			JsonArray groups = new JsonArray();
			for (Store.Group g : s.groups.values())
				if (g.provider == p && mine != null && mine.contains(g.id))
					groups.add(wrap("Group", obj("id", g.id, "name", g.name, "role", "Viewer", "admin", "false",
							"canSubPostToGroup", "true", "hasView", "true")));
			if (p.open ? !openUpdates : groups.size() == 0)
				continue;
			JsonArray cats = new JsonArray();
			for (Map.Entry<String, String> c : p.categories.entrySet())
				cats.add(wrap("Category", obj("id", c.getKey(), "name", c.getValue())));
			JsonObject o = obj("name", p.name, "imagePath", "");
			o.add("Categories", cats);
			o.add("Groups", groups);
			list.add(wrap("Provider", o));
		}
		return wrap("Providers", list);
	}

	/** POST form uname, pwd, publicationId (an own one is replaced), categoryName, title, details, ...: stored, 200 "id=<id>". */
	void createPublication(GeoserveServer.Req r) throws Exception {
		if (s.login(r.p("uname"), r.p("pwd")) == null) {
			r.text(404, "Invalid credentials");
			return;
		}
		Store.Publication p = s.publications.get(Store.num(r.p("publicationId"), -1));
		if (p == null || !p.creator.equals(r.p("uname"))) {
			p = new Store.Publication();
			p.id = s.nextId++;
			p.creator = r.p("uname");
			p.createdAt = System.currentTimeMillis();
			s.publications.put(p.id, p);
		}
		p.fields.putAll(r.params);
		p.fields.keySet().removeAll(Arrays.asList("pwd", "appKey", "appVersion", "publicationId"));
		r.text(200, "id=" + p.id);
	}

	/**
	 * POST form uname, pwd, conversationId, toIds, publicationId, text, tempMsgId, [file (base64), fileName].
	 * Answers "conversationId=<c>,msgId=<id>,postedAt=<ms>"; "Invalid conversation" for an unknown one.
	 * Conversation 0 (or none) starts one with toIds, or with the creator of the publication.
	 */
	void createMessage(GeoserveServer.Req r) throws Exception {
		String me = r.p("uname");
		if (s.login(me, r.p("pwd")) == null) {
			r.text(404, "Invalid credentials");
			return;
		}
		long cid = Store.num(r.p("conversationId"), 0), pub = Store.num(r.p("publicationId"), -1);
		Store.Conversation c = cid > 0 ? s.conversations.get(cid) : start(me, r.p("toIds"), pub);
		if (c == null || !c.members.contains(me)) {
			r.text(404, "Invalid conversation");
			return;
		}
		Store.Msg m = new Store.Msg();
		m.id = s.nextId++;
		m.postedAt = System.currentTimeMillis();
		m.from = me;
		m.text = r.p("text") == null ? "" : r.p("text");
		m.tempMsgId = r.p("tempMsgId");
		if (r.p("file") != null && !r.p("file").isEmpty()) {
			m.image = Base64.getMimeDecoder().decode(r.p("file"));
			m.imagePath = "downloadMessageImage?msgId=" + m.id;
		}
		m.seen.add(me);
		c.msgs.add(m);
		r.text(200, "conversationId=" + c.id + ",msgId=" + m.id + ",postedAt=" + m.postedAt);
	}

	private Store.Conversation start(String me, String toIds, long pub) {
		List<String> members = new ArrayList<String>();
		members.add(me);
		if (toIds != null && !toIds.trim().isEmpty()) {
			for (String t : toIds.split(","))
				if (s.accounts.containsKey(t.trim()) && !members.contains(t.trim()))
					members.add(t.trim());
				else if (!members.contains(t.trim()))
					return null;
		} else if (s.publications.containsKey(pub) && !s.publications.get(pub).creator.equals(me))
			members.add(s.publications.get(pub).creator);
		if (members.size() < 2)
			return null;
		for (Store.Conversation c : s.conversations.values())
			if (c.publicationId == pub && c.members.size() == members.size() && c.members.containsAll(members))
				return c;
		Store.Conversation c = new Store.Conversation();
		c.id = s.nextId++;
		c.publicationId = s.publications.containsKey(pub) ? pub : -1;
		c.members.addAll(members);
		s.conversations.put(c.id, c);
		return c;
	}

	/** GET publicationId, toId, pwd, [conversationId], count, [showMine]: the messages not yet given to toId. */
	void getNewMessagesToMe(GeoserveServer.Req r) throws Exception {
		messages(r, true);
	}

	/** As getNewMessagesToMe, with all the messages of the conversation. */
	void getMessagesToMe(GeoserveServer.Req r) throws Exception {
		messages(r, false);
	}

	/**
	 * {"Messages":[{"Message":{...}}],"Names":"..."}. Without conversationId: one entry per conversation (its
	 * newest message, badgeSize = the new ones, text "title:avatarUserName" as the conversation row reads it),
	 * nothing marked as given. With conversationId: its messages (the last count), marked as given to toId.
	 */
	private void messages(GeoserveServer.Req r, boolean onlyNew) throws Exception {
		String me = r.p("toId");
		if (s.login(me, r.p("pwd")) == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		long pub = Store.num(r.p("publicationId"), -1), cid = Store.num(r.p("conversationId"), 0);
		int count = (int) Store.num(r.p("count"), -1);
		boolean mine = "true".equals(r.p("showMine"));
		JsonArray list = new JsonArray();
		Set<String> names = new LinkedHashSet<String>();
		for (Store.Conversation c : s.conversations.values()) {
			List<Store.Msg> all = new ArrayList<Store.Msg>(), fresh = new ArrayList<Store.Msg>();
			for (Store.Msg m : c.msgs)
				if (!m.hidden.contains(me))
					all.add(m);
			if (!c.members.contains(me) || pub > 0 && c.publicationId != pub || cid > 0 && c.id != cid || all.isEmpty())
				continue;
			for (Store.Msg m : all)
				if (!m.seen.contains(me) && (mine || !m.from.equals(me)))
					fresh.add(m);
			if (cid > 0) {
				List<Store.Msg> give = onlyNew ? fresh : all;
				if (count >= 0 && give.size() > count)
					give = give.subList(give.size() - count, give.size());
				for (Store.Msg m : give)
					list.add(wrap("Message", message(c, m, me, fresh.size(), false)));
				for (Store.Msg m : give)
					m.seen.add(me);
			} else if (!onlyNew || !fresh.isEmpty())
				list.add(wrap("Message", message(c, (onlyNew ? fresh : all).get((onlyNew ? fresh : all).size() - 1),
						me, fresh.size(), true)));
			for (String u : c.members)
				if (!u.equals(me))
					names.add(Store.str(s.accounts.get(u), "fullName"));
		}
		JsonObject o = new JsonObject();
		o.add("Messages", list);
		o.addProperty("Names", String.join(", ", names));
		r.json(200, o);
	}

	private JsonObject message(Store.Conversation c, Store.Msg m, String me, int badge, boolean row) {
		String other = null, others = "";
		for (String u : c.members)
			if (!u.equals(me)) {
				other = other == null ? u : other;
				others += (others.isEmpty() ? "" : ", ") + Store.str(s.accounts.get(u), "fullName");
			}
		String last = "";
		for (Store.Msg x : c.msgs)
			last = x.text.isEmpty() || x.hidden.contains(me) ? last : x.text;
		Store.Publication p = s.publications.get(c.publicationId);
		String title = p == null ? others : p.fields.containsKey("title") ? p.fields.get("title") : "";
		JsonObject from = s.accounts.get(m.from);
		JsonObject o = obj("text", row ? title + ":" + other : m.text, "tempMsgId", m.tempMsgId == null ? "" : m.tempMsgId,
				"postedAt", "" + m.postedAt, "otherPhoneNumber", Store.str(s.accounts.get(other), "mobileNumber"),
				"badgeSize", "" + badge, "imagePath", m.imagePath == null ? "" : m.imagePath,
				"Participants", others + ":" + last, "Conversation", "" + c.id,
				"favStatusWithViewer", m.favOf.contains(me) ? "1" : "0");
		o.addProperty("id", m.id);
		o.addProperty("maxGroupSize", c.members.size());
		o.addProperty("archiveStart", false);
		o.add("From", obj("fullName", Store.str(from, "fullName"), "mobileNumber", Store.str(from, "mobileNumber"),
				"address", Store.str(from, "address"), "emailAddress", Store.str(from, "emailAddress"), "userName", m.from));
		if (p != null) {
			JsonObject po = obj("id", "" + p.id, "Provider", p.fields.containsKey("providerName") ? p.fields.get("providerName")
					: Store.PROVIDER, "title", title);
			po.addProperty("orderId", Store.num(p.fields.get("orderId"), -1));
			Map<String, String> order = s.orders.get(Store.num(p.fields.get("orderId"), -1));
			po.addProperty("progressLevel", order == null ? 0 : Store.num(order.get("progressLevel"), 0));
			String product = p.fields.get("productName");
			po.add("Product", obj("name", product != null ? product : p.fields.containsKey("categoryName") ? p.fields.get("categoryName") : ""));
			o.add("Publication", po);
		}
		return o;
	}

	/** GET msgId: the image bytes of a message sent with a file (its imagePath). */
	void downloadMessageImage(GeoserveServer.Req r) throws Exception {
		for (Store.Conversation c : s.conversations.values())
			for (Store.Msg m : c.msgs)
				if (m.image != null && m.id == Store.num(r.p("msgId"), -1)) {
					r.send(200, "image/jpeg", m.image);
					return;
				}
		r.text(404, "No image");
	}

	static JsonObject obj(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2)
			o.addProperty(keyValues[i], keyValues[i + 1]);
		return o;
	}

	static JsonObject wrap(String key, com.google.gson.JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}
}
