// A small working replacement for the app's server, which can't be had: the clinic paths (orders,
// appointments, a patient's records and progress level).
package geoserve;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ClinicPaths {

	/** detailsXml tags of the patient's profile answered as Customer.fields.info_field1..6 and 17..28. */
	static final String[] BACKGROUND = { "diabetesSince", "familyHistory", "getDiagnosedHow", "getSignificantStress",
			"getTakingInsulin", "remarks" }, MORE = { "dob", "currExcercise", "contraIndications", "height",
			"weightAtAdmission", "weightAtEnd", "wakeUpTime", "sleepTime", "tvWatchDuration", "stress", "alcohol", "tobacco" };

	private final Store s;
	private final HomePaths home;

	ClinicPaths(Store s, HomePaths home) {
		this.s = s;
		this.home = home;
	}

	static boolean doctor(JsonObject a) {
		String role = Store.str(a, "role");
		return role.equals("Approver") || role.equals("Administrator");
	}

	/** As HomePaths.createPublication; an appointment in a time already booked at the clinic is refused with 406. */
	void createPublication(GeoserveServer.Req r) throws Exception {
		if ("Appointment".equals(r.p("categoryName")) && s.login(r.p("uname"), r.p("pwd")) != null)
			for (Store.Publication p : s.publications.values())
				if ("Appointment".equals(p.fields.get("categoryName")) && !"0".equals(p.fields.get("status"))
						&& eventStart(p.fields) == eventStart(r.params) && eventStart(r.params) != 0) {
					r.text(406, "This time is already booked");
					return;
				}
		home.createPublication(r);
	}

	/** POST form as createPublication with the publicationId of a record to change: its creator, its patient or a doctor. */
	void editPublication(GeoserveServer.Req r) throws Exception {
		JsonObject a = s.login(r.p("uname"), r.p("pwd"));
		Store.Publication p = s.publications.get(Store.num(r.p("publicationId"), -1));
		if (a == null)
			r.text(404, "Invalid credentials");
		else if (p == null)
			r.text(404, "No such publication");
		else if (!doctor(a) && !p.creator.equals(r.p("uname")) && !ofOrder(a, p.fields.get("orderId")))
			r.text(403, "Not allowed");
		else {
			for (Map.Entry<String, String> e : r.params.entrySet())
				if (e.getValue() != null && !e.getKey().matches("pwd|appKey|appVersion|publicationId|uname"))
					p.fields.put(e.getKey(), e.getValue());
			r.text(200, "id=" + p.id);
		}
	}

	/**
	 * GET uname, pwd, providerName, orderId, categoryName: the active publications of the category, of the order when
	 * one is given, else the doctor's clinic's or the user's own, whatever their status. {"Publications":[...]}.
	 */
	void getUpdatesForSpecificParams(GeoserveServer.Req r) throws Exception {
		JsonObject a = s.login(r.p("uname"), r.p("pwd"));
		if (a == null) {
			r.json(404, AccountPaths.error("Invalid credentials"));
			return;
		}
		long order = Store.num(r.p("orderId"), -1);
		JsonArray list = new JsonArray();
		for (Store.Publication p : s.publications.values()) {
			Map<String, String> f = p.fields;
			if (!p.active || !String.valueOf(r.p("categoryName")).equals(f.get("categoryName")))
				continue;
			if (order != -1 ? Store.num(f.get("orderId"), -2) == order : doctor(a) || p.creator.equals(r.p("uname")))
				list.add(publication(p));
		}
		r.json(200, HomePaths.wrap("Publications", list));
	}

	private JsonObject publication(Store.Publication p) {
		Map<String, String> f = p.fields;
		JsonObject creator = s.accounts.get(p.creator);
		String name = (v(f, "orderFirstName") + " " + v(f, "orderLastName")).trim();
		JsonObject o = HomePaths.obj("id", "" + p.id, "creator", p.creator, "orderName", name.isEmpty()
				? Store.str(creator, "fullName") : name, "orderPhone", f.containsKey("orderPhoneNumber")
				? v(f, "orderPhoneNumber") : Store.str(creator, "mobileNumber"), "contactEmail", Store.str(creator, "emailAddress"), "title", v(f, "title"), "description", v(f, "details"), "startDate",
				"" + p.createdAt, "eventStartDate", eventStart(f) == 0 ? "" : "" + eventStart(f), "endDate",
				"" + time(f.get("lastVisitDate")), "status", v(f, "status"), "isHot", "false", "isOfInterest", "false",
				"isClosedGroup", "true", "Provider", f.containsKey("providerName") ? f.get("providerName") : Store.PROVIDER);
		o.addProperty("numberOfImages", v(f, "file1").isEmpty() ? 0 : 1);
		o.addProperty("numberOfFiles", v(f, "file2").isEmpty() ? 0 : 1);
		o.add("Product", HomePaths.obj("name", v(f, "productName"), "category", v(f, "categoryName")));
		JsonObject item = HomePaths.wrap("Publication", o);
		item.addProperty("imagePath", "");
		return item;
	}

	/** The time the app sent: eventStartDateTime (ms), else eventStartDate read as the app writes it (wall clock as GMT). */
	static long eventStart(Map<String, String> f) {
		long ms = Store.num(f.get("eventStartDateTime"), 0);
		return ms != 0 ? ms : time(f.get("eventStartDate"));
	}

	static long time(String text) {
		for (String format : new String[] { "yyyy/MM/dd hh:mm a", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" })
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				return sdf.parse(text).getTime();
			} catch (Exception e) {
			}
		return 0;
	}

	static String v(Map<String, String> f, String key) {
		return f.get(key) == null ? "" : f.get(key);
	}

	/**
	 * POST form uname, pwd, publicationId, status (0 removed, 1 visit completed, 4 accepted), eventStartDate,
	 * eventStartDateTime (a new time), lastVisitDate: a doctor changes an appointment.
	 */
	void changeAppointmentStatus(GeoserveServer.Req r) throws Exception {
		JsonObject a = s.login(r.p("uname"), r.p("pwd"));
		Store.Publication p = s.publications.get(Store.num(r.p("publicationId"), -1));
		if (a == null)
			r.text(404, "Invalid credentials");
		else if (p == null || !"Appointment".equals(p.fields.get("categoryName")))
			r.text(404, "No such appointment");
		else if (!doctor(a))
			r.text(403, "Only the clinic changes appointments");
		else {
			for (String k : new String[] { "status", "eventStartDate", "eventStartDateTime", "lastVisitDate" })
				if (r.p(k) != null && !r.p(k).isEmpty())
					p.fields.put(k, r.p(k));
			r.text(200, "id=" + p.id);
		}
	}

	/** POST form uname, pwd, orderId, publicationId, conversationId, progressLevel: a doctor sets the patient's level. */
	void changeProgressLevel(GeoserveServer.Req r) throws Exception {
		JsonObject a = s.login(r.p("uname"), r.p("pwd"));
		Map<String, String> o = s.orders.get(Store.num(r.p("orderId"), -1));
		if (a == null)
			r.text(404, "Invalid credentials");
		else if (o == null)
			r.text(404, "No such order");
		else if (!doctor(a))
			r.text(403, "Only the clinic sets the progress level");
		else {
			o.put("progressLevel", "" + Store.num(r.p("progressLevel"), 0));
			r.text(200, "id=" + r.p("orderId"));
		}
	}

	/**
	 * POST form uname, pwd, customerFirstName, customerLastName, customerPhone, approverUName, productItemNumber,
	 * dueDate: an Administrator registers a patient; 406 when the number has an order already.
	 */
	void createOrder(GeoserveServer.Req r) throws Exception {
		JsonObject a = s.login(r.p("uname"), r.p("pwd"));
		if (a == null) {
			r.text(404, "Invalid credentials");
			return;
		}
		if (!"Administrator".equals(Store.str(a, "role"))) {
			r.text(403, "Only an administrator registers patients");
			return;
		}
		for (Map<String, String> o : s.orders.values())
			if (o.get("customerPhone").equals(r.p("customerPhone"))) {
				r.text(406, "A patient with this mobile number is registered already");
				return;
			}
		Map<String, String> o = new HashMap<String, String>(r.params);
		o.keySet().removeAll(Arrays.asList("pwd", "appKey", "appVersion"));
		if (v(o, "approverUName").isEmpty())
			o.put("approverUName", r.p("uname"));
		long id = s.nextId++;
		o.put("id", "" + id);
		s.orders.put(id, o);
		r.text(201, "id=" + id);
	}

	/** GET uname, pwd, orderId: {"Order":{"id", "Customer":{the patient's account, fields.info_fieldN.value}}}. */
	void getOrderDetails(GeoserveServer.Req r) throws Exception {
		JsonObject a = s.login(r.p("uname"), r.p("pwd"));
		Map<String, String> o = s.orders.get(Store.num(r.p("orderId"), -1));
		if (a == null || o == null) {
			r.json(404, AccountPaths.error(a == null ? "Invalid credentials" : "No such order"));
			return;
		}
		JsonObject c = customer(o);
		JsonObject sub = c == null ? new JsonObject() : c.deepCopy();
		sub.remove("password");
		if (c == null)
			sub = HomePaths.obj("fullName", o.get("customerFirstName"), "lastName", o.get("customerLastName"), "mobileNumber",
					o.get("customerPhone"));
		JsonObject fields = new JsonObject();
		String xml = Store.str(c, "detailsXml");
		for (int i = 0; i < BACKGROUND.length; i++)
			fields.add("info_field" + (i + 1), HomePaths.obj("value", tag(xml, BACKGROUND[i])));
		for (int i = 0; i < MORE.length; i++)
			fields.add("info_field" + (i + 17), HomePaths.obj("value", tag(xml, MORE[i])));
		for (int i = 0; i < 10; i++) {
			String med = tag(xml, "medicineHistory" + (i + 1));
			fields.add("info_field" + (i + 7), HomePaths.obj("value", med.isEmpty() ? "###" : med));
		}
		sub.add("fields", fields);
		JsonObject order = HomePaths.obj("id", o.get("id"));
		order.add("Customer", sub);
		r.json(200, HomePaths.wrap("Order", order));
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** The account whose mobile number the order was made for. */
	JsonObject customer(Map<String, String> o) {
		for (JsonObject a : s.accounts.values())
			if (!Store.str(a, "mobileNumber").isEmpty() && Store.str(a, "mobileNumber").equals(o.get("customerPhone")))
				return a;
		return null;
	}

	private boolean ofOrder(JsonObject a, String orderId) {
		Map<String, String> o = s.orders.get(Store.num(orderId, -1));
		return o != null && a == customer(o);
	}
}
