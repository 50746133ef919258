// A small working replacement for the app's server, which can't be had: the chat paths beyond sending and
// fetching (deleting, favourites, finding a conversation, updates having conversations).
package geoserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatPaths {

	private final Store s;

	ChatPaths(Store s) {
		this.s = s;
	}

	/** POST form uname, pwd, msgId: the message is no longer given to the user; 404 for one not in the user's conversations. */
	void deleteMessage(GeoserveServer.Req r) throws Exception {
		Store.Msg m = find(r, "msgId");
		if (m == null)
			r.text(404, "Invalid message");
		else {
			m.hidden.add(r.p("uname"));
			r.text(200, "Deleted");
		}
	}

	/** POST form uname, pwd, pubId (a message id, entityType 1), saved: later fetches answer favStatusWithViewer from it. */
	void saveToFavorites(GeoserveServer.Req r) throws Exception {
		Store.Msg m = find(r, "pubId");
		if (m == null)
			r.text(404, "Invalid message");
		else {
			if ("true".equals(r.p("saved")))
				m.favOf.add(r.p("uname"));
			else
				m.favOf.remove(r.p("uname"));
			r.text(200, "Saved");
		}
	}

	/**
	 * GET toId, count: for each publication on which toId has a conversation, its newest message as "title:text" with
	 * badgeSize = the messages toId has not had yet; newest first, at most count.
	 */
	void viewUpdatesHavingConversations(GeoserveServer.Req r) throws Exception {
		String me = r.p("toId");
		if (!s.accounts.containsKey(me)) {
			r.json(404, AccountPaths.error("Unknown user"));
			return;
		}
		final Map<Long, Store.Msg> newest = new HashMap<Long, Store.Msg>();
		Map<Long, Integer> unread = new HashMap<Long, Integer>();
		for (Store.Conversation c : s.conversations.values())
			if (c.publicationId > 0 && c.members.contains(me))
				for (Store.Msg m : c.msgs)
					if (!m.hidden.contains(me)) {
						if (!newest.containsKey(c.publicationId) || m.postedAt >= newest.get(c.publicationId).postedAt)
							newest.put(c.publicationId, m);
						unread.merge(c.publicationId, m.seen.contains(me) ? 0 : 1, Integer::sum);
					}
		List<Long> pubs = new ArrayList<Long>(newest.keySet());
		pubs.sort((a, b) -> Long.compare(newest.get(b).postedAt, newest.get(a).postedAt));
		int count = (int) Store.num(r.p("count"), -1);
		JsonArray list = new JsonArray();
		for (Long id : pubs.subList(0, count < 0 ? pubs.size() : Math.min(count, pubs.size()))) {
			Map<String, String> f = s.publications.get(id).fields;
			Store.Msg m = newest.get(id);
			String title = f.getOrDefault("title", "");
			JsonObject o = HomePaths.obj("text", title + ":" + m.text, "tempMsgId", m.tempMsgId == null ? "" : m.tempMsgId,
					"postedAt", "" + m.postedAt, "badgeSize", "" + unread.get(id));
			o.add("Publication", HomePaths.obj("id", "" + id, "Provider", f.getOrDefault("providerName", Store.PROVIDER),
					"title", title, "keyword", f.getOrDefault("categoryName", "")));
			list.add(HomePaths.wrap("Message", o));
		}
		r.json(200, HomePaths.wrap("Messages", list));
	}

	/** The message with the id in the request's key, in a conversation of the signed-in user; null for none. */
	private Store.Msg find(GeoserveServer.Req r, String key) {
		String me = r.p("uname");
		if (s.login(me, r.p("pwd")) == null)
			return null;
		for (Store.Conversation c : s.conversations.values())
			if (c.members.contains(me))
				for (Store.Msg m : c.msgs)
					if (m.id == Store.num(r.p(key), -1))
						return m;
		return null;
	}
}
