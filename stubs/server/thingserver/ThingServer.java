// Stand-in for the app's server (thing_domain and HttpUtils' host), which can't be had: every call in
// the endpoint catalog answered from state kept in memory while it runs (users, codes, contacts,
// friend requests, companies, things, comments, feedback, pictures, the version record and update file).
// Verification codes, which an SMS would carry, are printed to stdout.
// Run: java stubs/server/thingserver/ThingServer.java 18090   (binds 127.0.0.1)
package thingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs a JDK HttpServer on the loopback address whose one handler passes each request to the
 * synchronized serve, so requests take turns over the shared lists and maps. serve first answers a
 * path found in files (the update file and stored pictures) with its bytes. Otherwise it merges
 * the query string and, for a request that is not multipart, the url-encoded body into one
 * parameter map and hands it to answer, which picks the reply by path; a multipart request reaches
 * upload only on the SyncWebService hello path. Replies are built as maps and lists and written by
 * json as ASCII text, a RuntimeException thrown there becomes a failure reply, and a null reply
 * gives a 404. Contacts, requests, groups, things and picture paths take their ids from the one
 * counter seq, while a user's id is its position in users plus one.
 */
public class ThingServer {

	/** Older day groups per first load or "load older" of the thing list. */
	private static final int PAGE = 7;

	static class User {
		int id;
		String phone, password, name, area = "", avatar = "", sex = "", birthday = "";
	}

	/** A contact of owner; also a friend request (owner = addressee) and a cooperator (id = user id). */
	static class Contact {
		int id, owner;
		String phone, name;

		Contact(int id, int owner, String phone, String name) {
			this.id = id;
			this.owner = owner;
			this.phone = phone;
			this.name = name;
		}
	}

	/** A company (sjid 0) or a department (sjid = company id). */
	static class Group {
		int id, sjid, owner;
		String name;
		List<Integer> staff = new ArrayList<Integer>();
	}

	static class Thing {
		int id, owner;
		Map<String, String> p;
		Object attachments;
		List<Contact> coops = new ArrayList<Contact>();
		Set<Integer> done = new HashSet<Integer>();
		List<String[]> comments = new ArrayList<String[]>();
	}

	private final HttpServer http;
	private final String base;
	private final Random random = new Random();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final List<Contact> contacts = new ArrayList<Contact>();
	private final List<Contact> requests = new ArrayList<Contact>();
	private final List<Group> groups = new ArrayList<Group>();
	private final Map<Integer, Thing> things = new LinkedHashMap<Integer, Thing>();
	private final List<String> feedback = new ArrayList<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int seq;
	private int versionCode;
	private String versionName;

	public static void main(String[] args) throws IOException {
		ThingServer s = start(Integer.parseInt(args[0]));
		System.out.println("ThingServer listening on " + s.base);
	}

	public static ThingServer start(int port) throws IOException {
		return new ThingServer(port);
	}

	private ThingServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		setVersion(1, "1.0");
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The fields add_thing stored for a thing, which E12 does not all return (repeat, surplus times). */
	public synchronized Map<String, String> thingForm(String id) {
		return things.get(Integer.valueOf(id)).p;
	}

	public synchronized void setVersion(int versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		files.put("/thing.apk", ("Thing " + versionName + " (" + versionCode
				+ "): stand-in update file, not a signed APK\n").getBytes(US_ASCII));
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out = files.get(path);
		String type = URLConnection.guessContentTypeFromName(path);
		if (out == null) {
			type = "application/json; charset=utf-8";
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = new HashMap<String, String>();
			form(p, ex.getRequestURI().getRawQuery());
			String reply;
			try {
				if (ct != null && ct.startsWith("multipart/")) {
					reply = path.equals("/SyncWebService.asmx/hello") ? upload(body, ct) : null;
				} else {
					form(p, new String(body, UTF_8));
					reply = answer(path, p);
				}
			} catch (RuntimeException e) {
				reply = fail("请求有误");
			}
			out = reply == null ? null : reply.getBytes(US_ASCII);
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null) {
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
		ex.close();
	}

	/** The JSON reply to one call, or null for a path the app does not use. */
	private String answer(String path, Map<String, String> p) {
		String phone = p.get("phonenum");
		User me = p.containsKey("userid") ? user(p.get("userid")) : null;
		switch (path) {
		case "/thing_version.aspx":
		case "/Version_list.aspx":
			return ok("ok", m("vercode", "" + versionCode, "verindex", versionName, "downurl", base + "thing.apk",
					"info", "新版本 " + versionName));
		case "/thing_login.aspx": {
			User u = byPhone(phone);
			if (u == null || !u.password.equals(p.get("password")))
				return fail("账号或密码错误");
			return ok("登录成功", m("userid", "" + u.id, "username", u.name, "area", u.area, "avatarurl", u.avatar,
					"sex", u.sex, "birthday", u.birthday, "androidversion", versionName, "appdownloadurl",
					base + "thing.apk"));
		}
		case "/thing_register.aspx":
			if (byPhone(phone) != null)
				return fail("该手机号已注册");
			if (p.containsKey("password")) {
				if (!verified.remove(phone))
					return fail("请先验证手机号");
				User u = new User();
				u.id = users.size() + 1;
				u.phone = phone;
				u.name = p.get("username");
				u.password = p.get("password");
				users.add(u);
				return ok("注册成功", m());
			}
			if (p.containsKey("verifycode")) {
				if (!p.get("verifycode").equals(codes.get(phone)))
					return fail("验证码错误");
				verified.add(phone);
				return ok("验证成功", m());
			}
			sms(phone, "code");
			return ok("验证码已发送", m());
		case "/Thing_password.aspx": {
			User u = byPhone(phone);
			if (u == null)
				return fail("该手机号未注册");
			u.password = sms(phone, "new password");
			return ok("短信已发送", m());
		}
		case "/Thing_alterpassword.aspx":
			if (!me.password.equals(p.get("oldpassword")))
				return fail("原密码错误");
			me.password = p.get("newpassword");
			return ok("密码修改成功", m());
		case "/UpUsers.aspx":
			me.name = p.get("names");
			me.sex = p.get("sex");
			me.birthday = p.get("birthday");
			me.area = p.get("address");
			return ok("修改成功", m());
		case "/UpHead.aspx":
			me.avatar = p.get("avatarurl");
			return ok("修改成功", m());
		case "/feedback.aspx":
			feedback.add(me.id + " " + now() + " " + p.get("content"));
			return ok("感谢您的反馈", m());
		case "/bookaddress.aspx": {
			List<Object> list = new ArrayList<Object>();
			for (Contact c : contacts)
				if (c.owner == me.id)
					list.add(contact(c));
			return ok("ok", list);
		}
		case "/net_search.aspx": {
			User u = byPhone(phone.trim());
			return u == null ? fail("未找到该联系人") : ok("ok", contact(new Contact(0, 0, u.phone, u.name)));
		}
		case "/net_add_contact.aspx": {
			if (find(contacts, me.id, phone) != null)
				return fail("该用户已是您的好友");
			contacts.add(new Contact(++seq, me.id, phone, p.get("name")));
			User other = byPhone(phone);
			if (other != null && find(contacts, other.id, me.phone) == null && find(requests, other.id, me.phone) == null)
				requests.add(new Contact(++seq, other.id, me.phone, me.name));
			return ok("添加成功", m());
		}
		case "/ThingList_updatename.aspx": {
			Contact c = find(contacts, me.id, phone);
			if (c == null)
				return fail("联系人不存在");
			c.name = p.get("name");
			return ok("修改成功", m());
		}
		case "/ThingList_delete.aspx": {
			Integer id = Integer.valueOf(p.get("contactid"));
			if (!remove(contacts, me.id, id))
				return fail("联系人不存在");
			for (Group g : groups)
				g.staff.remove(id);
			return ok("删除成功", m());
		}
		case "/newfriend_list.aspx": {
			List<Object> list = new ArrayList<Object>();
			for (Contact r : requests)
				if (r.owner == me.id)
					list.add(contact(r));
			return ok("ok", list);
		}
		case "/newfriend_state.aspx":
			return remove(requests, me.id, Integer.parseInt(p.get("jsrid"))) ? ok("ok", m()) : fail("未知错误");
		case "/listgroup.aspx": {
			List<Object> list = new ArrayList<Object>();
			for (Group g : groups)
				if (g.sjid == 0 && g.owner == me.id)
					list.add(m("id", g.id, "groupname", g.name));
			return ok("ok", list);
		}
		case "/listgroup_add.aspx": {
			Group g = new Group();
			g.id = ++seq;
			g.sjid = Integer.parseInt(p.get("sjid"));
			g.owner = me.id;
			g.name = p.get("groupname");
			groups.add(g);
			return ok("添加成功", m());
		}
		case "/net_partment.aspx": {
			List<Object> list = new ArrayList<Object>();
			for (Group d : groups) {
				if (d.sjid != Integer.parseInt(p.get("groupid")))
					continue;
				List<Object> staff = new ArrayList<Object>();
				for (Integer id : d.staff)
					for (Contact c : contacts)
						if (c.id == id)
							staff.add(contact(c));
				list.add(m("departmentid", d.id, "departmentname", d.name, "staff", staff));
			}
			return ok("ok", Arrays.asList(m("department", list)));
		}
		case "/net_add_group_contact.aspx": {
			Group d = group(p.get("groupid"));
			for (String s : p.get("id").split(",")) {
				Integer id = Integer.valueOf(s.trim());
				for (Group g : groups)
					if (g.sjid == d.sjid)
						g.staff.remove(id);
				d.staff.add(id);
			}
			return ok("添加成功", m());
		}
		case "/Mail_ListGroup_delete.aspx": {
			Group g = group(p.get("id"));
			if (p.containsKey("deleteid")) {
				g.staff.remove(Integer.valueOf(p.get("deleteid")));
			} else {
				for (Iterator<Group> it = groups.iterator(); it.hasNext();) {
					Group x = it.next();
					if (x == g || x.sjid == g.id)
						it.remove();
				}
			}
			return ok("删除成功", m());
		}
		case "/add_thing.aspx": {
			Thing t = new Thing();
			t.id = ++seq;
			t.owner = user(p.get("UsersID")).id;
			t.p = p;
			t.attachments = new Json(p.containsKey("attachmentlist") ? p.get("attachmentlist") : "[]").value();
			if (p.containsKey("associaters")) {
				for (Object o : (List<?>) new Json(p.get("associaters")).value()) {
					Map<?, ?> a = (Map<?, ?>) o;
					String ph = (String) a.get("phonenum"), name = (String) a.get("names");
					User u = byPhone(ph);
					int uid = "1".equals(a.get("isactivate")) ? Integer.parseInt((String) a.get("assid")) : u == null ? 0 : u.id;
					t.coops.add(new Contact(uid, t.id, ph, name == null ? "" : name));
				}
			}
			things.put(t.id, t);
			return ok("添加成功", m("id", "" + t.id));
		}
		case "/query_thing_list.aspx":
			return ok("ok", thingList(me.id, p.get("datetime"), p.get("refreshtype")));
		case "/thing_operations.aspx": {
			Thing t = things.get(Integer.valueOf(p.get("thingsid")));
			if (t == null)
				return fail("该事项已删除");
			if ("1".equals(p.get("operation")))
				t.done.add(me.id);
			else if (t.owner == me.id)
				things.remove(t.id);
			else
				t.coops.remove(coop(t, me.id));
			return ok("操作成功", m());
		}
		case "/get_thing_comment.aspx": {
			Thing t = things.get(Integer.valueOf(p.get("thingid")));
			if (t == null)
				return fail("该事项已删除");
			List<Object> list = new ArrayList<Object>();
			for (String[] c : t.comments) {
				User u = user(c[0]);
				list.add(m("userid", u.id, "username", u.name, "imageulr", u.avatar, "content", c[1], "datetime", c[2]));
			}
			return ok("ok", list);
		}
		case "/add_thing_comment.aspx": {
			Thing t = things.get(Integer.valueOf(p.get("LOGID")));
			if (t == null)
				return fail("该事项已删除");
			t.comments.add(new String[] { "" + user(p.get("COMMENTUSERSID")).id,
					URLDecoder.decode(p.get("CONTENT"), UTF_8), now() });
			return ok("评论成功", m());
		}
		}
		return null;
	}

	/** E12: day groups, newest first. "0" gives today and later plus PAGE older days; "1" the days after
	 * datetime; "2" the PAGE days before it. */
	private List<Object> thingList(int uid, String date, String refreshType) {
		List<Thing> list = new ArrayList<Thing>(things.values());
		Collections.sort(list, new Comparator<Thing>() {
			public int compare(Thing a, Thing b) {
				return a.p.get("ExecutionTime").compareTo(b.p.get("ExecutionTime"));
			}
		});
		TreeMap<String, List<Object>> days = new TreeMap<String, List<Object>>(Collections.reverseOrder());
		for (Thing t : list) {
			if (t.owner != uid && coop(t, uid) == null)
				continue;
			String day = t.p.get("ExecutionTime").substring(0, 10);
			if (!days.containsKey(day))
				days.put(day, new ArrayList<Object>());
			days.get(day).add(entity(t, uid));
		}
		List<Object> out = new ArrayList<Object>();
		int older = 0;
		for (Map.Entry<String, List<Object>> e : days.entrySet()) {
			int c = e.getKey().compareTo(date);
			boolean take = "1".equals(refreshType) ? c > 0
					: "2".equals(refreshType) ? c < 0 && older++ < PAGE : c >= 0 || older++ < PAGE;
			if (take)
				out.add(m("date", e.getKey(), "entitys", e.getValue()));
		}
		return out;
	}

	private Map<String, Object> entity(Thing t, int viewer) {
		List<Object> as = new ArrayList<Object>();
		for (Contact c : t.coops)
			as.add(m("associateid", "" + c.id, "associatename", URLEncoder.encode(c.name, UTF_8),
					"associateiscompleted", t.done.contains(c.id) ? "1" : "0"));
		return m("id", "" + t.id, "typeid", t.p.get("typeid"), "startdate", t.p.get("ExecutionTime"),
				"reminddate", t.p.get("ReminderTime"), "enddate", t.p.get("EndTime"),
				"isCompleted", t.done.contains(viewer) ? "1" : "0", "content", t.p.get("content"),
				"place", t.p.get("Address"), "initiatorid", "" + t.owner, "initiatorname", user("" + t.owner).name,
				"attachments", t.attachments, "associaters", as);
	}

	/** X2/H11: stores the file part of a multipart upload and answers its URL (served back as X3). */
	private String upload(byte[] body, String contentType) {
		String b = new String(body, ISO_8859_1);
		String bound = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		int f = b.indexOf("filename=\"") + 10;
		int start = b.indexOf("\r\n\r\n", f) + 4;
		String name = b.substring(f, b.indexOf('"', f));
		String path = "/pic/" + (++seq) + (name.matches(".*\\.[A-Za-z0-9]+") ? name.substring(name.lastIndexOf('.')) : ".jpg");
		files.put(path, Arrays.copyOfRange(body, start, b.indexOf(bound, start)));
		return "{\"url\":" + json(base + path.substring(1)) + "}";
	}

	/** Makes a fresh 6-digit code, "texts" it (stdout) and keeps it as the phone's latest code. */
	private String sms(String phone, String what) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[SMS] " + phone + " " + what + " " + code);
		return code;
	}

	private Map<String, Object> contact(Contact c) {
		User u = byPhone(c.phone);
		return m("contactid", c.id, "contactname", c.name, "phonenumber", c.phone, "userid", u == null ? 0 : u.id,
				"imageulr", u == null ? "" : u.avatar, "area", u == null ? "" : u.area);
	}

	private User user(String id) {
		return users.get(Integer.parseInt(id.trim()) - 1);
	}

	private User byPhone(String phone) {
		for (User u : users)
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private Group group(String id) {
		for (Group g : groups)
			if (g.id == Integer.parseInt(id))
				return g;
		throw new IllegalArgumentException(id);
	}

	private static Contact find(List<Contact> list, int owner, String phone) {
		for (Contact c : list)
			if (c.owner == owner && c.phone.equals(phone))
				return c;
		return null;
	}

	private static boolean remove(List<Contact> list, int owner, int id) {
		for (Iterator<Contact> it = list.iterator(); it.hasNext();) {
			Contact c = it.next();
			if (c.owner == owner && c.id == id) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private static Contact coop(Thing t, int uid) {
		for (Contact c : t.coops)
			if (c.id == uid)
				return c;
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			String[] a = kv.split("=", 2);
			p.put(URLDecoder.decode(a[0], UTF_8), a.length > 1 ? URLDecoder.decode(a[1], UTF_8) : "");
		}
	}

	// ---- replies: {"state":{"success":"1","description":...},"datas":...}, pure ASCII (endpoints.md §3)

	private static String ok(String description, Object datas) {
		return "{\"state\":{\"success\":\"1\",\"description\":" + json(description) + "},\"datas\":" + json(datas) + "}";
	}

	private static String fail(String description) {
		return "{\"state\":{\"success\":\"0\",\"description\":" + json(description) + "},\"datas\":{}}";
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Compact JSON; in strings every non-ASCII char, '%' and '+' is a \\u escape, '/' is left alone. */
	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 32 || c > 126 || c == '%' || c == '+')
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			return b.append('"').toString();
		}
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		return String.valueOf(o);
	}

	/** Reads the JSON arrays the app sends in add_thing (attachmentlist, associaters). Numbers and
	 * literals come back as their text, null as null. */
	static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				List<Object> list = new ArrayList<Object>();
				i++;
				space();
				if (s.charAt(i) == (c == '{' ? '}' : ']')) {
					i++;
				} else {
					do {
						if (c == '{') {
							String k = (String) value();
							space();
							i++;
							map.put(k, value());
						} else {
							list.add(value());
						}
						space();
					} while (s.charAt(i++) == ',');
				}
				return c == '{' ? map : list;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				for (char d; (d = s.charAt(i++)) != '"';) {
					if (d == '\\') {
						d = s.charAt(i++);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if ("bfnrt".indexOf(d) >= 0) {
							d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
						}
					}
					b.append(d);
				}
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String t = s.substring(start, i);
			return t.equals("null") ? null : t;
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}
}
