// A small working replacement for the app's server, which can't be had: the account paths.
package geoserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class AccountPaths {

	/** Subscriber keys FetchConsumerGetRequestor reads as strings; absent ones are answered as "". */
	static final String[] TEXT_KEYS = { "userName", "password", "fullName", "mobileNumber", "emailAddress",
			"profession", "education", "homeLatlon", "detailsXml", "lastName", "designation", "organizationName",
			"address", "role", "isActive", "isActiveInGroup" };
	/** Sent by the app but not part of the Subscriber answer. */
	static final List<String> NOT_STORED = Arrays.asList("id", "appKey", "appVersion");
	static final List<String> NOT_ANSWERED = Arrays.asList("providerName", "deviceId", "deviceType");

	private final Store s;
	private final SocialPaths social;

	AccountPaths(Store s, SocialPaths social) {
		this.s = s;
		this.social = social;
	}

	/** POST JSON: fullName, userName, password, emailAddress, homeLocationLatlon, detailsXml, providerName, mobileNumber. */
	void createConsumer(GeoserveServer.Req r) throws Exception {
		JsonObject in = r.json();
		String name = Store.str(in, "userName").trim();
		if (name.isEmpty()) {
			r.text(400, "userName missing");
			return;
		}
		if (s.accounts.containsKey(name)) {
			r.text(406, "User name already exists");
			return;
		}
		JsonObject a = new JsonObject();
		int id = s.nextUid++;
		a.addProperty("id", id);
		a.addProperty("age", 0);
		a.addProperty("gender", -1);
		a.addProperty("isMarried", false);
		a.addProperty("isPublic", true);
		a.addProperty("role", "Viewer");
		a.addProperty("isActive", "true");
		a.addProperty("isActiveInGroup", "true");
		copy(in, a);
		a.addProperty("userName", name);
		s.accounts.put(name, a);
		r.text(201, "id=" + id);
	}

	/**
	 * GET uname, pwd, appKey, providerName: the stored account as {"Subscriber":{...}} with the requirements it holds (none:
	 * []) and its accepted friends, 404 for a wrong user or password.
	 */
	void validateAndFetchSubscriber(GeoserveServer.Req r) throws Exception {
		JsonObject a = r.p("pwd") == null ? null : s.login(r.p("uname"), r.p("pwd"));
		if (a == null) {
			r.json(404, error("Invalid credentials"));
			return;
		}
		JsonObject sub = a.deepCopy();
		for (String k : NOT_ANSWERED)
			sub.remove(k);
		for (String k : TEXT_KEYS)
			if (!sub.has(k))
				sub.addProperty(k, "");
		if (!(sub.get("requirements") instanceof JsonArray))
			sub.add("requirements", new JsonArray());
		sub.add("friends", social.friends(Store.str(a, "userName")));
		for (Map<String, String> o : s.orders.values())
			if (o.get("customerPhone").equals(Store.str(a, "mobileNumber"))) {
				String doctor = Store.str(s.accounts.get(o.get("approverUName")), "fullName");
				JsonObject order = HomePaths.obj("id", o.get("id"), "agents", doctor);
				order.add("mentor", HomePaths.obj("fullName", doctor));
				sub.add("Order", order);
			}
		JsonObject o = new JsonObject();
		o.add("Subscriber", sub);
		r.json(200, o);
	}

	/** POST JSON with the account's id (or userName) and the fields to change; what is saved is what a later fetch answers. */
	void editConsumer(GeoserveServer.Req r) throws Exception {
		JsonObject in = r.json();
		JsonObject a = in.has("id") ? s.accountById(in.get("id").getAsLong()) : null;
		if (a == null)
			a = s.accounts.get(Store.str(in, "userName"));
		if (a == null) {
			r.text(404, "Unknown user");
			return;
		}
		String name = Store.str(a, "userName");
		copy(in, a);
		a.addProperty("userName", name);
		r.text(200, "id=" + a.get("id").getAsInt());
	}

	/** POST, body = user name: 200 when the password can be mailed, 404 unknown user, 406 no usable e-mail address. */
	void forgotPassword(GeoserveServer.Req r) throws Exception {
		JsonObject a = s.accounts.get(r.body.trim());
		if (a == null)
			r.text(404, "Invalid credentials");
		else if (!Store.str(a, "emailAddress").contains("@"))
			r.text(406, "No valid e-mail address");
		else
			r.text(200, "Password sent to " + Store.str(a, "emailAddress"));
	}

	/** GET uname: the user's photo bytes, 404 when there is none. */
	void downloadImage(GeoserveServer.Req r) throws Exception {
		byte[] b = r.p("uname") == null ? null : s.photos.get(r.p("uname"));
		if (b == null)
			r.text(404, "No image");
		else
			r.send(200, b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
	}

	/** Copies the sent fields; the app posts the home location as homeLocationLatlon and reads it as homeLatlon. */
	private static void copy(JsonObject in, JsonObject a) {
		for (Map.Entry<String, JsonElement> e : in.entrySet()) {
			if (NOT_STORED.contains(e.getKey()))
				continue;
			String k = "homeLocationLatlon".equals(e.getKey()) ? "homeLatlon" : e.getKey();
			a.add(k, e.getValue().isJsonNull() ? new JsonPrimitive("") : e.getValue());
		}
	}

	static JsonObject error(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("error", text);
		return o;
	}
}
