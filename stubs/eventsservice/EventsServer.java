package eventsservice;

import com.app.meetsfeed.config.MeetsfeedConfig;
import com.app.meetsfeed.util.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's events service, which can't be had here: a small HTTP server on a free
 * localhost port that answers the app's /v1 calls with JSON. It keeps users, tokens, events with
 * their tickets, categories, statuses, follows, registrations and reset keys in memory; whoever
 * starts it fills it. Errors are {"error": "..."}. Instead of mailing a reset link it prints the
 * mail and keeps it in {@link #mails}.
 */
public class EventsServer {
	public static final int PAGE_SIZE = 20;
	private static final String DATE_FORMAT = MeetsfeedConfig.full_date_format;

	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	private final JSONArray categories = new JSONArray();
	private final JSONArray statuses = new JSONArray();
	private final Set<String> eventFollows = new HashSet<String>();
	private final Set<String> organizerFollows = new HashSet<String>();
	private final List<JSONObject> registrations = new ArrayList<JSONObject>();
	private final Map<String, String> resetKeys = new HashMap<String, String>();
	public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
	private int nextId = 1;
	private HttpServer server;

	private static String format(Calendar calendar) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
	}

	private static long parse(String date, String format) throws ParseException {
		return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	public synchronized String addUser(String firstname, String lastname, String email, String password, String organizer_name) throws JSONException {
		String id = newId();
		JSONObject user = new JSONObject();
		String now = format(Calendar.getInstance());
		user.put("id", id).put("firstname", firstname).put("lastname", lastname).put("email", email)
				.put("organizer_name", organizer_name).put("created_at", now).put("updated_at", now);
		for (String key : new String[]{"organizer_about", "organizer_website", "organizer_logo", "organizer_facebook",
				"organizer_twitter", "slug", "phone", "address", "address2", "city", "state", "country", "zipcode",
				"fb_login", "tw_login", "role", "language_id"}) {
			user.put(key, "");
		}
		user.put("password", password);
		users.put(id, user);
		return id;
	}

	public synchronized String addCategory(String name) throws JSONException {
		String id = newId();
		String now = format(Calendar.getInstance());
		categories.put(new JSONObject().put("id", id).put("name", name).put("slug", name.toLowerCase(Locale.US))
				.put("created_at", now).put("updated_at", now));
		return id;
	}

	public synchronized String addStatus(String name) throws JSONException {
		String id = newId();
		String now = format(Calendar.getInstance());
		statuses.put(new JSONObject().put("id", id).put("name", name).put("created_at", now).put("updated_at", now));
		return id;
	}

	public synchronized String addEvent(String name, String location, String description, String organizer_id,
			String category_id, String status_id, Calendar start, Calendar end) throws JSONException {
		String id = newId();
		String now = format(Calendar.getInstance());
		JSONObject event = new JSONObject();
		event.put("id", id).put("name", name).put("private", "0").put("slug", "event-" + id).put("location", location)
				.put("latitude", "1.29").put("longitude", "103.85").put("start_date", format(start))
				.put("end_date", format(end)).put("base_url", url() + "/uploads/events/").put("logo", "event" + id + ".png")
				.put("description", description == null ? JSONObject.NULL : description).put("user_id", organizer_id).put("event_category_id", category_id)
				.put("event_status_id", status_id).put("language_id", "1").put("created_at", now)
				.put("updated_at", now).put("deleted_at", JSONObject.NULL).put("tickets", new JSONArray());
		events.add(event);
		Collections.sort(events, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("start_date").compareTo(b.optString("start_date"));
			}
		});
		return id;
	}

	public synchronized String addTicket(String event_id, String name, double price, int qty, Calendar sale_start,
			Calendar sale_end) throws JSONException {
		String id = newId();
		String now = format(Calendar.getInstance());
		findEvent(event_id).getJSONArray("tickets").put(new JSONObject().put("id", id).put("event_id", event_id)
				.put("name", name).put("qty", qty).put("price", price).put("start_date", format(sale_start))
				.put("end_date", format(sale_end)).put("created_at", now).put("updated_at", now));
		return id;
	}

	public synchronized int ticketsLeft(String ticket_id) throws JSONException {
		return findTicket(ticket_id).getInt("qty");
	}

	public synchronized List<JSONObject> registrationsOf(String user_id) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : registrations) {
			if (r.optString("user_id").equals(user_id)) {
				list.add(r);
			}
		}
		return list;
	}

	public synchronized boolean isFollowingEvent(String user_id, String event_id) {
		return eventFollows.contains(user_id + ":" + event_id);
	}

	/**
	 * Starts on a free port of the loopback address.
	 */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return server == null ? "" : "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		try {
			Map<String, String> params = new HashMap<String, String>();
			readParams(exchange.getRequestURI().getRawQuery(), params);
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			readParams(body.toString("UTF-8"), params);
			String path = exchange.getRequestURI().getPath();
			synchronized (this) {
				answer = answer(exchange.getRequestMethod(), path.split("/"), params);
			}
			if (answer == null) {
				status = 404;
				answer = error("Not found.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "{\"error\": \"" + e + "\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void readParams(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", message).toString();
	}

	private static String success(String message) throws JSONException {
		return new JSONObject().put("success", message).toString();
	}

	/**
	 * p is the path split at "/": "", "v1", then the route.
	 */
	private String answer(String method, String[] p, Map<String, String> params) throws Exception {
		if (p.length < 3 || !p[1].equals("v1")) {
			return null;
		}
		boolean post = method.equals("POST");
		String token_user = tokens.get(params.get("token"));
		if (p[2].equals("events")) {
			if (p.length == 3 && !post) {
				return eventList(token_user, System.currentTimeMillis(), "");
			}
			if (p.length == 4 && post && p[3].equals("search")) {
				return eventList(token_user, Long.MIN_VALUE, params.get("keywords"));
			}
			if (p.length == 4 && p[3].equals("categories")) {
				return categories.toString();
			}
			if (p.length == 4 && p[3].equals("statuses")) {
				return statuses.toString();
			}
			if (p.length == 5 && p[3].equals("filter")) {
				return filter(token_user, p[4]);
			}
			if (p.length == 4) {
				if (params.containsKey("token") && token_user == null) {
					return error("Token mismatched.");
				}
				JSONObject event = findEvent(p[3]);
				return event == null ? error("Event not found.") : eventFor(event, token_user).toString();
			}
			return null;
		}
		if (!p[2].equals("users")) {
			return null;
		}
		if (p.length == 3 && post) {
			return signup(params);
		}
		if (p.length == 4 && post && p[3].equals("auth")) {
			return auth(params);
		}
		if (p.length == 4 && post && p[3].equals("forgot")) {
			return forgot(params.get("email"));
		}
		if (p.length == 4 && post && p[3].equals("reset")) {
			String user_id = resetKeys.remove(params.get("key"));
			if (user_id == null) {
				return error("Invalid reset key.");
			}
			users.get(user_id).put("password", params.get("password"));
			return success("Your password has been changed.");
		}
		if (p.length == 4 && post && p[3].equals("logout")) {
			if (tokens.remove(params.get("token")) == null) {
				return error("Token mismatched.");
			}
			return success("Logged out.");
		}
		if (p.length == 4 && !post) {
			JSONObject user = users.get(p[3]);
			if (user == null) {
				return error("User not found.");
			}
			JSONObject organizer = new JSONObject(user.toString());
			organizer.remove("password");
			return organizer.toString();
		}
		// Every route below acts for the user in the path, whose token must be sent.
		String user_id = p[3];
		if (token_user == null || !token_user.equals(user_id)) {
			return error("Token mismatched.");
		}
		if (p.length == 5 && !post && p[4].equals("events")) {
			JSONArray list = new JSONArray();
			for (JSONObject event : events) {
				if (eventFollows.contains(user_id + ":" + event.getString("id"))
						|| organizerFollows.contains(user_id + ":" + event.getString("user_id"))) {
					list.put(eventFor(event, user_id));
				}
			}
			return list.toString();
		}
		if (p.length == 6 && !post && p[4].equals("events") && p[5].equals("going")) {
			JSONArray list = new JSONArray();
			for (JSONObject event : events) {
				for (JSONObject r : registrationsOf(user_id)) {
					if (r.getString("event_id").equals(event.getString("id")) && r.getString("status").equals("complete")) {
						list.put(eventFor(event, user_id));
						break;
					}
				}
			}
			return list.toString();
		}
		if (p.length == 7 && post && p[4].equals("events") && p[6].equals("follow")) {
			if (findEvent(p[5]) == null) {
				return error("Event not found.");
			}
			eventFollows.add(user_id + ":" + p[5]);
			return success("You are now following this event");
		}
		if (p.length == 7 && post && p[4].equals("organizer") && p[6].equals("follow")) {
			if (!users.containsKey(p[5])) {
				return error("User not found.");
			}
			if (!organizerFollows.add(user_id + ":" + p[5])) {
				return error("Already following this organizer.");
			}
			return success("You are now following this organizer");
		}
		if (p.length == 7 && post && p[4].equals("tickets") && p[6].equals("registrations")) {
			return register(user_id, p[5], Integer.parseInt(params.get("quantity")));
		}
		if (p.length == 6 && post && p[4].equals("registrations")) {
			for (JSONObject r : registrationsOf(user_id)) {
				if (r.getString("id").equals(p[5])) {
					String payment_id = params.get("payment_id");
					if (r.getDouble("total_amount") > 0 && (payment_id == null || payment_id.isEmpty())) {
						return error("Payment required.");
					}
					r.put("status", "complete").put("transaction_type", params.get("transaction_type"));
					return r.toString();
				}
			}
			return error("Registration not found.");
		}
		return null;
	}

	private String signup(Map<String, String> params) throws JSONException {
		String email = params.get("email");
		String password = params.get("password");
		if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
			return error("Email and password are required.");
		}
		if (!password.equals(params.get("password_confirmation"))) {
			return error("The password confirmation does not match.");
		}
		for (JSONObject user : users.values()) {
			if (user.getString("email").equalsIgnoreCase(email)) {
				return error("The email has already been taken.");
			}
		}
		String id = addUser(params.get("firstname"), params.get("lastname"), email, password, "");
		return new JSONObject().put("success", "User created.").put("user_id", id).toString();
	}

	private String auth(Map<String, String> params) throws JSONException {
		for (JSONObject user : users.values()) {
			if (user.getString("email").equalsIgnoreCase(params.get("email"))
					&& user.getString("password").equals(params.get("password"))) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, user.getString("id"));
				JSONObject public_user = new JSONObject(user.toString());
				public_user.remove("password");
				return new JSONObject().put("token", token).put("user_id", user.getString("id"))
						.put("device_id", String.valueOf(params.get("device_id"))).put("device_token", "")
						.put("user", public_user).toString();
			}
		}
		return error("User is not registered.");
	}

	private String forgot(String email) throws JSONException {
		for (JSONObject user : users.values()) {
			if (user.getString("email").equalsIgnoreCase(email)) {
				String key = UUID.randomUUID().toString().replace("-", "");
				resetKeys.put(key, user.getString("id"));
				String mail = "To: " + email + "\nSubject: Reset your password\n\nOpen http://meetsfeed/key/" + key
						+ " on your phone to choose a new password.\n";
				System.out.println(mail);
				mails.add(mail);
				return success("A reset link has been sent.");
			}
		}
		return error("Email is not registered.");
	}

	private String register(String user_id, String ticket_id, int quantity) throws JSONException {
		JSONObject ticket = findTicket(ticket_id);
		if (ticket == null) {
			return error("Ticket not found.");
		}
		int left = ticket.getInt("qty");
		if (quantity < 1 || quantity > left) {
			return error("Only " + left + " tickets left.");
		}
		ticket.put("qty", left - quantity);
		String now = format(Calendar.getInstance());
		String id = newId();
		double price = ticket.getDouble("price");
		JSONObject reg_ticket = new JSONObject().put("id", newId()).put("qty", String.valueOf(quantity))
				.put("waiting_qty", "0").put("price", price).put("discount", "0").put("promotion_id", "")
				.put("fee_type", "").put("ticket_id", ticket_id).put("registration_id", id).put("attendence", "0")
				.put("created_at", now).put("updated_at", now);
		JSONObject registration = new JSONObject().put("id", id).put("event_id", ticket.getString("event_id"))
				.put("user_id", user_id).put("status", "pending").put("total_amount", price * quantity)
				.put("transaction_type", "").put("created_at", now).put("updated_at", now)
				.put("registration_tickets", new JSONArray().put(reg_ticket));
		registrations.add(registration);
		return registration.toString();
	}

	private JSONObject findEvent(String id) {
		for (JSONObject event : events) {
			if (event.optString("id").equals(id)) {
				return event;
			}
		}
		return null;
	}

	private JSONObject findTicket(String id) throws JSONException {
		for (JSONObject event : events) {
			JSONArray tickets = event.getJSONArray("tickets");
			for (int i = 0; i < tickets.length(); i++) {
				if (tickets.getJSONObject(i).getString("id").equals(id)) {
					return tickets.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/**
	 * The event as the given user (or nobody, for null) sees it.
	 */
	private JSONObject eventFor(JSONObject event, String user_id) throws JSONException {
		JSONObject copy = new JSONObject(event.toString());
		boolean has_free = false;
		JSONArray tickets = event.getJSONArray("tickets");
		for (int i = 0; i < tickets.length(); i++) {
			has_free |= tickets.getJSONObject(i).getDouble("price") == 0;
		}
		copy.put("has_free", has_free);
		if (user_id == null) {
			copy.put("has_registered", false).put("follow_event", false).put("follow_organizer", false)
					.put("registrations", JSONObject.NULL);
			return copy;
		}
		JSONArray own = new JSONArray();
		for (JSONObject r : registrationsOf(user_id)) {
			if (r.getString("event_id").equals(event.getString("id"))) {
				own.put(r);
			}
		}
		copy.put("has_registered", own.length() > 0)
				.put("follow_event", eventFollows.contains(user_id + ":" + event.getString("id")))
				.put("follow_organizer", organizerFollows.contains(user_id + ":" + event.getString("user_id")))
				.put("registrations", own);
		return copy;
	}

	private String filter(String token_user, String filter) throws Exception {
		long tomorrow = Util.getTmrCalendar().getTimeInMillis();
		long next_monday = Util.getNextWeekCalendar().getTimeInMillis();
		long monday_after = Util.get2WeeksLaterCalendar().getTimeInMillis();
		long now = System.currentTimeMillis();
		JSONArray list = new JSONArray();
		for (JSONObject event : events) {
			long start = parse(event.getString("start_date"), DATE_FORMAT);
			long end = parse(event.getString("end_date"), DATE_FORMAT);
			boolean keep;
			if (filter.equals("today")) {
				keep = start < tomorrow && end > now;
			} else if (filter.equals("upcoming")) {
				keep = start >= tomorrow;
			} else if (filter.equals("next-week")) {
				keep = start < monday_after && end > next_monday;
			} else {
				keep = start >= parse(filter, MeetsfeedConfig.last_event_date_format);
			}
			if (keep && list.length() < PAGE_SIZE) {
				list.put(eventFor(event, token_user));
			}
		}
		return list.toString();
	}

	/**
	 * Events not ended by the given time whose name, location or description contains the
	 * keywords (all of them for null), sorted by start and cut at a page.
	 */
	private String eventList(String token_user, long not_ended_by, String keywords) throws Exception {
		JSONArray list = new JSONArray();
		String needle = keywords == null ? "" : keywords.toLowerCase(Locale.US);
		for (JSONObject event : events) {
			String text = (event.getString("name") + "\n" + event.getString("location") + "\n"
					+ event.getString("description")).toLowerCase(Locale.US);
			if (parse(event.getString("end_date"), DATE_FORMAT) > not_ended_by && text.contains(needle)
					&& list.length() < PAGE_SIZE) {
				list.put(eventFor(event, token_user));
			}
		}
		return list.toString();
	}
}
