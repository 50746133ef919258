// A small working replacement for the app's server (http://<host>/Geoserve/match/<path>), which can't be had.
// It keeps everything in memory and answers in the formats the app's parsers read.
package geoserve;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GeoserveServer {

	static final String PREFIX = "/Geoserve/match/";

	/** One server path; each is a method of one of the *Paths classes. */
	interface Path {
		void serve(Req r) throws Exception;
	}

	private final HttpServer http;
	private final Store store = new Store();
	private final Map<String, Path> paths = new HashMap<String, Path>();
	private final Map<String, Integer> requests = new HashMap<String, Integer>();

	private GeoserveServer() throws IOException {
		SocialPaths so = new SocialPaths(store);
		AccountPaths a = new AccountPaths(store, so);
		paths.put("createConsumer", a::createConsumer);
		paths.put("validateAndFetchSubscriber", a::validateAndFetchSubscriber);
		paths.put("editConsumer", a::editConsumer);
		paths.put("forgotPassword", a::forgotPassword);
		paths.put("downloadImage", a::downloadImage);
		HomePaths h = new HomePaths(store);
		paths.put("getGroupCategories", h::getGroupCategories);
		paths.put("addToGroup", h::addToGroup);
		paths.put("createMessage", h::createMessage);
		paths.put("getNewMessagesToMe", h::getNewMessagesToMe);
		paths.put("getMessagesToMe", h::getMessagesToMe);
		paths.put("downloadMessageImage", h::downloadMessageImage);
		ChatPaths c = new ChatPaths(store);
		paths.put("deleteMessage", c::deleteMessage);
		paths.put("viewUpdatesHavingConversations", c::viewUpdatesHavingConversations);
		ProfilePaths pr = new ProfilePaths(store);
		paths.put("publicationsByMe", pr::publicationsByMe);
		paths.put("deactivatePublication", pr::deactivatePublication);
		paths.put("viewCommentsByMe", pr::viewCommentsByMe);
		paths.put("createConversation", h::createMessage);
		UpdatesPaths u = new UpdatesPaths(store);
		paths.put("mapKeywords", u::mapKeywords);
		paths.put("getUpdateDetails", u::getUpdateDetails);
		paths.put("viewCommentsForPublication", u::viewCommentsForPublication);
		paths.put("createComment", u::createComment);
		paths.put("saveToFavorites", r -> {
			if ("1".equals(r.p("entityType")))
				c.saveToFavorites(r);
			else
				u.saveToFavorites(r);
		});
		paths.put("actedOnUpdate", u::actedOnUpdate);
		paths.put("reportAbuse", u::reportAbuse);
		paths.put("downloadPublicationImage", u::downloadPublicationImage);
		paths.put("downloadPDFFile", u::downloadPDFFile);
		paths.put("viewAllFriends", so::viewAllFriends);
		paths.put("getConversationBetween", so::getConversationBetween);
		paths.put("getFriendRequests", so::getFriendRequests);
		paths.put("getFriendRequestsStatus", so::getFriendRequestsStatus);
		paths.put("changeFriendshipStatus", so::changeFriendshipStatus);
		paths.put("findByName", so::findByName);
		paths.put("requestFriendship", so::requestFriendship);
		paths.put("cancelFriendshipRequest", so::cancelFriendshipRequest);
		paths.put("undoFriendshipRejection", so::undoFriendshipRejection);
		ClinicPaths cl = new ClinicPaths(store, h);
		paths.put("createPublication", cl::createPublication);
		paths.put("editPublication", cl::editPublication);
		paths.put("getUpdatesForSpecificParams", cl::getUpdatesForSpecificParams);
		paths.put("changeAppointmentStatus", cl::changeAppointmentStatus);
		paths.put("changeProgressLevel", cl::changeProgressLevel);
		paths.put("createOrder", cl::createOrder);
		paths.put("getOrderDetails", cl::getOrderDetails);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(PREFIX, this::handle);
	}

	public static GeoserveServer start() {
		try {
			GeoserveServer s = new GeoserveServer();
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The app has no upload path for a profile photo, so a photo is given to the server here. */
	public void putPhoto(String userName, byte[] image) {
		synchronized (store) {
			store.photos.put(userName, image);
		}
	}

	/** A field of an account as the server holds it (e.g. the deviceId the app registered), "" when absent. */
	public String account(String userName, String key) {
		synchronized (store) {
			return Store.str(store.accounts.get(userName), key);
		}
	}

	/** A field of the user's latest publication as the server holds it, "" when there is none. */
	public String lastPublication(String userName, String key) {
		synchronized (store) {
			String v = "";
			for (Store.Publication p : store.publications.values())
				if (p.creator.equals(userName))
					v = p.fields.containsKey(key) ? p.fields.get(key) : "";
			return v;
		}
	}

	/** How many requests reached a path, answered or refused. */
	public int requests(String path) {
		synchronized (store) {
			return requests.getOrDefault(path, 0);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(PREFIX.length());
		try {
			Req r = new Req(ex);
			Path p = paths.get(name);
			if (p == null)
				r.text(404, "Unknown path " + name);
			else
				synchronized (store) {
					requests.merge(name, 1, Integer::sum);
					p.serve(r);
				}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				new Req(ex, false).text(500, "Server error: " + e);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) {
		GeoserveServer s = start();
		System.out.println(s.port());
	}

	/** A request: its parameters (query, and form body when form-encoded), its raw body and the reply. */
	static final class Req {
		final HttpExchange ex;
		final Map<String, String> params = new HashMap<String, String>();
		String body = "";

		Req(HttpExchange ex) throws IOException {
			this(ex, true);
		}

		Req(HttpExchange ex, boolean read) throws IOException {
			this.ex = ex;
			if (!read)
				return;
			// GET queries come raw or with spaces as %20 (a '+' is the character itself); form bodies are URL-encoded
			parse(ex.getRequestURI().getRawQuery(), false);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(body, true);
		}

		private void parse(String s, boolean form) {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(decode(k, form), decode(v, form));
			}
		}

		private static String decode(String s, boolean form) {
			try {
				return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		String p(String key) {
			return params.get(key);
		}

		JsonObject json() {
			return JsonParser.parseString(body).getAsJsonObject();
		}

		void text(int code, String s) throws IOException {
			send(code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		void json(int code, JsonElement e) throws IOException {
			send(code, "application/json; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}

		void send(int code, String type, byte[] b) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		}
	}
}
