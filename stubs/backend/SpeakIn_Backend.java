// Stand-in for the SpeakIn backend (the app's own server, which can't be had): one HTTP server on this
// machine keeping users, follows, meetings, SpeakIn points and chat requests in memory. Each POST carries
// form fields with a "tag"; the answer is a JSON object with a "result_code" ("0" when done) and the fields
// the app reads back. Passwords are kept as Security.hash_md5 of what the app sends.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vallefen.Util.Security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakIn_Backend implements HttpHandler {

	static final String[] DISPONIBILITY = {"weekly_morning", "weekly_midday", "weekly_afternoon", "weekend_morning", "weekend_midday", "weekend_afternoon"};

	static class User {
		int uid, pending_chats;
		Map<String, String> fields = new HashMap<String, String>();
		String get(String name) { return fields.get(name); }
	}

	static class Meeting {
		int id, uid_sender, uid_receiver;
		Map<String, String> fields = new HashMap<String, String>();
	}

	static class SpeakIn_Point {
		int id, uid_user, free_places;
		String place_name, language, address, city, schedule;
	}

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Meeting> meetings = new LinkedHashMap<Integer, Meeting>();
	private final List<SpeakIn_Point> points = new ArrayList<SpeakIn_Point>();
	private final Set<String> follows = new LinkedHashSet<String>();
	private HttpServer server;

	/** Starts a backend on the port (0: any free one); the app reaches it through the setting speakin.backend_url. */
	public static SpeakIn_Backend start(int port) throws IOException {
		SpeakIn_Backend backend = new SpeakIn_Backend();
		backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		backend.server.createContext("/", backend);
		backend.server.start();
		System.setProperty("speakin.backend_url", "http://127.0.0.1:" + backend.server.getAddress().getPort() + "/");
		return backend;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		try {
			answer = answer(form(exchange.getRequestBody())).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return form;
	}

	private static JSONObject result(String code) throws JSONException {
		return new JSONObject().put("result_code", code);
	}

	/** "1"/"true" is available, anything else is not. */
	private static String flag(String value) {
		return "1".equals(value) || "true".equals(value) ? "1" : "0";
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	synchronized JSONObject answer(Map<String, String> form) throws JSONException {
		String tag = form.get("tag") == null ? "" : form.get("tag");
		switch (tag) {
			case "login": return login(form);
			case "register": return register(form);
			case "restorePassword": return restorePassword(form.get("email"));
			case "getUserInformation": return getUserInformation(users.get(number(form.get("uid"))));
			case "updateUser": return updateUser(users.get(number(form.get("uid"))), form);
			case "searchUsers": return searchUsers(form);
			case "retrieveFriendsFollowing": return retrieveFriendsFollowing(number(form.get("uid")));
			case "followFriend": return follow(number(form.get("uid")), number(form.get("uid_friend")), true);
			case "unfollowFriend": return follow(number(form.get("uid")), number(form.get("uid_friend")), false);
			case "getAvailableDates": return getAvailableDates(form);
			case "sendDateRequest": return sendDateRequest(form);
			case "getSatusDates": return getStatusDates(number(form.get("uid")), form.get("status"));
			case "getDateInformation": return getDateInformation(meetings.get(number(form.get("uid_request"))), "Y".equals(form.get("is_your_request")));
			case "setStatusDates": return setStatusDates(meetings.get(number(form.get("uid_request"))), form);
			case "sendCreateSpeakinPointRequest": return createSpeakInPoint(form);
			case "getSpeakInPoints": return getSpeakInPoints(form);
			case "sendChatRequest_Disconnected": return chatRequest(users.get(number(form.get("uid_receiver"))));
			default: return result("3");
		}
	}

	private User byEmail(String email) {
		for (User user : users.values()) if (user.get("email").equalsIgnoreCase(email)) return user;
		return null;
	}

	// Users

	private JSONObject login(Map<String, String> form) throws JSONException {
		User user = byEmail(form.get("email"));
		if (user == null) return result("1");
		if (!user.get("password").equals(Security.hash_md5(form.get("password")))) return result("2");
		user.fields.put("gcm_regid", form.get("gcm_regid"));
		return result("0").put("uid", user.uid).put("name", user.get("name"));
	}

	private JSONObject register(Map<String, String> form) throws JSONException {
		if (form.get("email") == null || byEmail(form.get("email")) != null) return result("1");
		User user = new User();
		user.uid = users.size() + 1;
		for (String field : new String[] {"name", "lastname", "country", "city", "email", "sex", "age", "language", "level", "lang_native", "gcm_regid", "chat_uid"})
			user.fields.put(field, form.get(field) == null ? "" : form.get(field));
		for (String field : DISPONIBILITY) user.fields.put(field, flag(form.get(field)));
		user.fields.put("password", Security.hash_md5(form.get("password")));
		users.put(user.uid, user);
		return result("0").put("uid", user.uid).put("name", user.get("name"));
	}

	private JSONObject restorePassword(String email) throws JSONException {
		User user = email == null ? null : byEmail(email);
		if (user == null) return result("1");
		String password = "";
		Random random = new Random();
		for (int i = 0; i < 8; i++) password += "abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32));
		user.fields.put("password", Security.hash_md5(password));
		System.out.println("To: " + email + "\nSubject: SpeakIn: your new password\n\nYour new SpeakIn password is " + password + "\n");
		return result("0");
	}

	private JSONObject getUserInformation(User user) throws JSONException {
		if (user == null) return result("1");
		JSONObject json = result("0");
		for (String field : new String[] {"name", "lastname", "country", "city", "email", "sex", "age", "password", "language", "level", "lang_native", "chat_uid"})
			json.put(field, user.get(field));
		for (String field : DISPONIBILITY) json.put("disp_" + field, user.get(field));
		int pending_dates = 0;
		for (Meeting meeting : meetings.values())
			if (meeting.uid_receiver == user.uid && meeting.fields.get("status").equals("P")) pending_dates++;
		return json.put("pending_dates", Integer.toString(pending_dates)).put("pending_chats", Integer.toString(user.pending_chats));
	}

	private JSONObject updateUser(User user, Map<String, String> form) throws JSONException {
		if (user == null) return result("1");
		for (String field : new String[] {"country", "city", "language", "level"}) user.fields.put(field, form.get(field));
		for (String field : DISPONIBILITY) user.fields.put(field, flag(form.get(field)));
		if (!"no_update".equals(form.get("password"))) user.fields.put("password", Security.hash_md5(form.get("password")));
		return result("0");
	}

	/** How many accepted meetings the user took part in. */
	private int score(User user) {
		int score = 0;
		for (Meeting meeting : meetings.values())
			if ((meeting.uid_sender == user.uid || meeting.uid_receiver == user.uid) && meeting.fields.get("status").equals("A")) score++;
		return score;
	}

	private JSONObject person(User user) throws JSONException {
		int followers = 0;
		for (String follow : follows) if (follow.endsWith(">" + user.uid)) followers++;
		JSONObject json = new JSONObject().put("uid", Integer.toString(user.uid));
		for (String field : new String[] {"name", "lastname", "sex", "age", "country", "email", "chat_uid"}) json.put(field, user.get(field));
		return json.put("score", Integer.toString(score(user))).put("ranking_date", Integer.toString(Math.min(5, score(user))))
				.put("ranking_chat", Integer.toString(Math.min(5, followers)));
	}

	private static JSONObject list(JSONArray information) throws JSONException {
		return information.length() == 0 ? result("1") : result("0").put("information", information);
	}

	private JSONObject searchUsers(Map<String, String> form) throws JSONException {
		JSONArray information = new JSONArray();
		for (User user : users.values())
			if (user.uid != number(form.get("uid")) && user.get("name").equalsIgnoreCase(form.get("name"))
					&& ("".equals(form.get("lastname")) || user.get("lastname").equalsIgnoreCase(form.get("lastname"))))
				information.put(person(user));
		return list(information);
	}

	private JSONObject retrieveFriendsFollowing(int uid) throws JSONException {
		if (!users.containsKey(uid)) return result("1");
		JSONArray information = new JSONArray().put(person(users.get(uid)));
		for (String follow : follows)
			if (follow.startsWith(uid + ">")) information.put(person(users.get(number(follow.substring(follow.indexOf('>') + 1)))));
		return list(information);
	}

	private JSONObject follow(int uid, int uid_friend, boolean follow) throws JSONException {
		if (!users.containsKey(uid) || !users.containsKey(uid_friend) || uid == uid_friend) return result("3");
		String key = uid + ">" + uid_friend;
		if (follow) return follows.add(key) ? result("0") : result("1");
		return follows.remove(key) ? result("0") : result("1");
	}

	// Single meetings

	private JSONObject getAvailableDates(final Map<String, String> form) throws JSONException {
		List<User> found = new ArrayList<User>();
		for (User user : users.values()) {
			boolean shared = false;
			for (String field : DISPONIBILITY) shared |= flag(form.get(field)).equals("1") && user.get(field).equals("1");
			if (shared && user.uid != number(form.get("uid")) && user.get("lang_native").equals(form.get("language"))
					&& user.get("country").equals(form.get("country")) && user.get("city").equalsIgnoreCase(form.get("city")))
				found.add(user);
		}
		Collections.sort(found, new Comparator<User>() {
			public int compare(User a, User b) {
				if ("1".equals(form.get("sort_by"))) return number(a.get("age")) - number(b.get("age"));
				if ("2".equals(form.get("sort_by"))) return score(b) - score(a);
				return (a.get("name") + " " + a.get("lastname")).compareToIgnoreCase(b.get("name") + " " + b.get("lastname"));
			}
		});
		JSONArray information = new JSONArray();
		for (User user : found) {
			JSONObject json = person(user);
			for (String field : DISPONIBILITY) json.put(field, user.get(field));
			information.put(json);
		}
		return list(information);
	}

	private JSONObject sendDateRequest(Map<String, String> form) throws JSONException {
		Meeting meeting = new Meeting();
		meeting.uid_sender = number(form.get("uid_sender"));
		meeting.uid_receiver = number(form.get("uid_receiver"));
		if (!users.containsKey(meeting.uid_sender) || !users.containsKey(meeting.uid_receiver) || meeting.uid_sender == meeting.uid_receiver) return result("3");
		meeting.id = meetings.size() + 1;
		for (String field : new String[] {"language", "level", "latitude", "longitude", "observations"}) meeting.fields.put(field, form.get(field));
		for (int i = 1; i <= 3; i++) {
			meeting.fields.put("date" + i, form.get("dateDisplay" + i));
			meeting.fields.put("time" + i, form.get("timeDisplay" + i));
		}
		for (String field : new String[] {"accepted_date", "accepted_time", "accepted_observations", "deny_option", "deny_observations"}) meeting.fields.put(field, "");
		meeting.fields.put("status", "P");
		meetings.put(meeting.id, meeting);
		return result("0");
	}

	/** The meeting as seen by one of its people: the other person is described. */
	private JSONObject meeting(Meeting meeting, int other) throws JSONException {
		JSONObject json = person(users.get(other)).put("id", Integer.toString(meeting.id))
				.put("uid_sender", Integer.toString(meeting.uid_sender)).put("uid_receiver", Integer.toString(meeting.uid_receiver));
		for (Map.Entry<String, String> field : meeting.fields.entrySet()) json.put(field.getKey(), field.getValue());
		return json;
	}

	private JSONObject getStatusDates(int uid, String status) throws JSONException {
		JSONArray information = new JSONArray();
		for (Meeting meeting : meetings.values())
			if (meeting.fields.get("status").equals(status) && (meeting.uid_sender == uid || meeting.uid_receiver == uid))
				information.put(meeting(meeting, meeting.uid_sender == uid ? meeting.uid_receiver : meeting.uid_sender));
		return list(information);
	}

	private JSONObject getDateInformation(Meeting meeting, boolean is_your_request) throws JSONException {
		if (meeting == null) return result("1");
		return list(new JSONArray().put(meeting(meeting, is_your_request ? meeting.uid_receiver : meeting.uid_sender)));
	}

	private JSONObject setStatusDates(Meeting meeting, Map<String, String> form) throws JSONException {
		String status = form.get("new_status");
		if (meeting == null || !meeting.fields.get("status").equals("P") || !("A".equals(status) || "D".equals(status))) return result("1");
		for (String field : new String[] {"accepted_observations", "deny_option", "deny_observations"}) meeting.fields.put(field, form.get(field));
		meeting.fields.put("accepted_date", form.get("date_accepted"));
		meeting.fields.put("accepted_time", form.get("time_accepted"));
		meeting.fields.put("status", status);
		return result("0");
	}

	// SpeakIn points

	private JSONObject createSpeakInPoint(Map<String, String> form) throws JSONException {
		SpeakIn_Point point = new SpeakIn_Point();
		point.uid_user = number(form.get("uid_user"));
		point.free_places = number(form.get("capacity"));
		point.address = form.get("addressText");
		if (!users.containsKey(point.uid_user) || point.free_places < 1 || point.address == null || point.address.trim().equals("")) return result("3");
		point.id = points.size() + 1;
		point.place_name = form.get("place_name");
		point.language = form.get("language");
		// The address reads "street, city"
		point.city = point.address.substring(point.address.lastIndexOf(',') + 1).trim();
		point.schedule = form.get("dateDisplay") + " " + form.get("timeDisplay");
		points.add(point);
		return result("0");
	}

	private JSONObject getSpeakInPoints(Map<String, String> form) throws JSONException {
		JSONArray information = new JSONArray();
		for (SpeakIn_Point point : points)
			if (point.free_places > 0 && point.language.equals(form.get("language")) && point.city.equalsIgnoreCase(form.get("city")))
				information.put(new JSONObject().put("speakin_point_id", Integer.toString(point.id)).put("place_name", point.place_name)
						.put("location", point.address).put("free_places", Integer.toString(point.free_places)).put("schedule", point.schedule)
						.put("ranking_date", Integer.toString(Math.min(5, score(users.get(point.uid_user))))));
		return list(information);
	}

	// Chat

	private JSONObject chatRequest(User receiver) throws JSONException {
		if (receiver == null) return result("1");
		receiver.pending_chats++;
		return result("0");
	}
}
