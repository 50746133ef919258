// A small working replacement for the app's server, which can't be had: the data it holds, in memory.
package geoserve;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	/** The app's own provider (FreedomFromDiabetes sets Constants.PROVIDER_NAME to it). */
	static final String PROVIDER = "Dr. Sample";

	/** Accounts by user name, each held as its Subscriber fields. */
	final Map<String, JsonObject> accounts = new LinkedHashMap<String, JsonObject>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	final Map<String, Provider> providers = new LinkedHashMap<String, Provider>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** User name to the ids of the groups the user belongs to. */
	final Map<String, Set<String>> memberships = new HashMap<String, Set<String>>();
	final Map<Long, Publication> publications = new LinkedHashMap<Long, Publication>();
	final Map<Long, Conversation> conversations = new LinkedHashMap<Long, Conversation>();
	final List<Comment> comments = new ArrayList<Comment>();
	/** Orders (a patient registered at the clinic) by id, each as the fields sent to createOrder, plus id and progressLevel. */
	final Map<Long, Map<String, String>> orders = new LinkedHashMap<Long, Map<String, String>>();
	int nextUid = 101;
	long nextId = 1;

	Store() {
		// The app cannot create providers, categories or groups, so the server starts with them.
		Provider p = provider(PROVIDER, false, "1", "Diet", "2", "Exercise", "3", "Vitals");
		groups.put("1001", new Group("1001", "Freedom From Diabetes", p));
		provider("Open Updates", true, "11", "Health Tips", "12", "Events");
	}

	private Provider provider(String name, boolean open, String... idNames) {
		Provider p = new Provider(name, open);
		for (int i = 0; i < idNames.length; i += 2)
			p.categories.put(idNames[i], idNames[i + 1]);
		providers.put(name, p);
		return p;
	}

	/** The account of userName when password matches; a request that sends no password (MyReceiver) is taken by name. */
	JsonObject login(String userName, String password) {
		JsonObject a = userName == null ? null : accounts.get(userName);
		if (a == null || password != null && !password.equals(str(a, "password")))
			return null;
		return a;
	}

	JsonObject accountById(long id) {
		for (JsonObject a : accounts.values())
			if (a.get("id").getAsLong() == id)
				return a;
		return null;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static long num(String s, long fallback) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	static class Provider {
		final String name;
		final boolean open;
		final Map<String, String> categories = new LinkedHashMap<String, String>();

		Provider(String name, boolean open) {
			this.name = name;
			this.open = open;
		}
	}

	static class Group {
		final String id, name;
		final Provider provider;

		Group(String id, String name, Provider provider) {
			this.id = id;
			this.name = name;
			this.provider = provider;
		}
	}

	static class Publication {
		long id;
		String creator;
		long createdAt;
		boolean active = true;
		Map<String, String> fields = new HashMap<String, String>();
	}

	static class Comment {
		long id, pub, postedAt;
		String user, text;
		int postedAs;
	}


	static class Conversation {
		long id, publicationId = -1;
		final List<String> members = new ArrayList<String>();
		final List<Msg> msgs = new ArrayList<Msg>();
	}

	static class Msg {
		long id, postedAt;
		String from, text, tempMsgId, imagePath;
		byte[] image;
		/** Users who have had this message from the server. */
		final Set<String> seen = new HashSet<String>();
		/** Users who saved it as a favourite; users who deleted it (it is no longer given to them). */
		final Set<String> favOf = new HashSet<String>(), hidden = new HashSet<String>();
	}
}
