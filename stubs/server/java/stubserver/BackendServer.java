/*
 * Replacement of the app's backend server (not available here): a small working HTTP server
 * (JDK com.sun.net.httpserver only) that answers every call the app makes at
 * /app/proxy/<name>, keeps real state in memory seeded from stubs/server/seed.json, and serves
 * the files it hands out (documents, APK, images, video, uploads) with byte ranges.
 *
 * Run: java -cp <classes> stubserver.BackendServer [port]   (default 8082, prints the base URL)
 * or in one step: java stubs/server/java/stubserver/BackendServer.java [port]   (from the project root)
 * In tests: BackendServer s = BackendServer.start(0); ... s.baseUrl() ... s.users ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	/** Entity fields, in the names of the app's entities, that each list hands out. */
	static final String[] USER = {"id", "name", "trueName", "department", "hospital", "email", "mobile", "hasCode"};
	static final String[] CONS = {"consId", "name", "consTime", "address", "host", "organizer", "organizerHospital",
			"moderator", "peoples", "contacts", "contactsPhone", "link", "imgUrl", "isReg"};
	static final String[] REPORT = {"topicId", "title", "img", "downUrl", "userName", "hospital", "docTime", "source"};
	static final String[] LITERATURE = {"topicId", "title", "docTime", "source", "downUrl"};
	static final String[] DISCUSS = {"discussId", "userId", "trueName", "disName", "disContent"};
	static final String[] ANSWER = {"answerId", "discussId", "userId", "trueName", "answerContent"};
	static final String[] ACTIVITY = {"activityId", "activityName", "type", "hdName", "content", "imgUrl"};
	static final String[] SELECT = {"selectedId", "name", "content", "downImg"};
	static final String[] REVIEW = {"reviewed", "title", "downImg", "video"};

	/*
	 * The store, readable by in-process tests. Every item is a mutable Map; ids are Integers, times
	 * (createTime) are Long epoch ms. Keys beyond the entity fields: users "password", "code"
	 * (number recorded by loginByCode), "token" (last login token); cons "userId" (owner); docs
	 * "kind" (foreign, domestic, report) and "userId"; comments "topicId", "userId"; selects
	 * "activityId" and "vote" (Integer count); reviews, chats and newthings "activityId";
	 * signUps hold the registerMeeting fields as sent; votes {userId, selectedId}; uploads
	 * {fileName, path, imgUrl, size}.
	 */
	public final List<Map<String, Object>> users = new CopyOnWriteArrayList<>(), cons = new CopyOnWriteArrayList<>(),
			signUps = new CopyOnWriteArrayList<>(), docs = new CopyOnWriteArrayList<>(),
			comments = new CopyOnWriteArrayList<>(), discussions = new CopyOnWriteArrayList<>(),
			answers = new CopyOnWriteArrayList<>(), activities = new CopyOnWriteArrayList<>(),
			selects = new CopyOnWriteArrayList<>(), votes = new CopyOnWriteArrayList<>(),
			reviews = new CopyOnWriteArrayList<>(), chats = new CopyOnWriteArrayList<>(),
			newthings = new CopyOnWriteArrayList<>(), uploads = new CopyOnWriteArrayList<>();
	/** Served files: URL path ("/files/paper.pdf") to content. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Latest app version; checkNewVersion offers the APK when the sent version is older. */
	public volatile String latestVersion = "1.0";
	/** File name (under /files/) of the APK offered as the latest version. */
	public volatile String apkFile = "app.apk";

	private HttpServer http;
	private ExecutorService pool;
	private String base;

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
		s.load(new File(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>", the value for the app's system property chiesi.server. */
	public String baseUrl() {
		return base;
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
		System.out.println(s.baseUrl());
	}

	/** The user with that id (an Integer or its text), or null. */
	public Map<String, Object> user(Object id) {
		return find(users, "id", id);
	}

	public Map<String, Object> userByName(String name) {
		return find(users, "name", name);
	}

	// ---- seed ----

	@SuppressWarnings("unchecked")
	private void load(File seed) throws IOException {
		File dir = new File(seed.getAbsoluteFile().getParentFile(), "files");
		File[] list = dir.listFiles();
		if (list != null) for (File f : list) files.put("/files/" + f.getName(), Files.readAllBytes(f.toPath()));
		String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)
				.replace("{base}", base).replace("{year}", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		Map<String, Object> data = (Map<String, Object>) Json.parse(text);
		Map<String, List<Map<String, Object>>> named = new LinkedHashMap<>();
		for (java.lang.reflect.Field f : getClass().getFields()) {
			if (f.getType() == List.class) {
				try {
					named.put(f.getName(), (List<Map<String, Object>>) f.get(this));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Object> e : data.entrySet()) {
			if (!named.containsKey(e.getKey())) continue;
			for (Object o : (List<Object>) e.getValue()) {
				Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
				Object ago = m.remove("ago");
				if (ago != null) m.put("createTime", now - ((Number) ago).longValue() * 60000L);
				named.get(e.getKey()).add(m);
			}
		}
		for (Map<String, Object> d : docs) {
			String path = "/files/doc-" + d.get("topicId") + ".pdf";
			files.put(path, files.get("/files/" + d.getOrDefault("file", "paper.pdf")));
			d.put("downUrl", base + path);
		}
		if (data.get("latestVersion") != null) latestVersion = data.get("latestVersion").toString();
		if (data.get("apkFile") != null) apkFile = data.get("apkFile").toString();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/app/proxy/")) {
				api(ex, path.substring("/app/proxy/".length()));
			} else if (path.startsWith("/share/")) {
				share(ex, path);
			} else {
				serve(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8", error(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private static byte[] error(String msg) {
		Map<String, Object> detail = obj("non_field_errors", Collections.singletonList(msg));
		return Json.write(obj("detail", detail)).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void api(HttpExchange ex, String name) throws IOException {
		Map<String, String> p = new HashMap<>();
		Map<String, Object[]> parts = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data") && b.find()) {
			multipart(body, b.group(1), p, parts);
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		Object result;
		synchronized (this) {
			result = call(name, p, parts);
		}
		if (result == null) {
			send(ex, 404, "application/json; charset=UTF-8", error("unknown call: " + name));
		} else {
			send(ex, 200, "application/json; charset=UTF-8", Json.write(result).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** URL-encoded pairs; the first value of a name wins (query string before body). */
	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts go to p, file parts to parts as {fileName, bytes}. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Object[]> parts) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			start += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
			if (name != null && fileName != null) parts.put(name, new Object[] {fileName, content});
			else if (name != null) p.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
			pos = end + 2;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** GET of a served file, whole (200) or one byte range (206). */
	private void serve(HttpExchange ex, String path) throws IOException {
		byte[] data = files.get(path);
		if (data == null) {
			send(ex, 404, "application/json; charset=UTF-8", error("no such file: " + path));
			return;
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = Map.of("pdf", "application/pdf", "apk", "application/vnd.android.package-archive",
				"png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "mp4", "video/mp4")
				.getOrDefault(ext, "application/octet-stream");
		Headers h = ex.getResponseHeaders();
		h.set("Accept-Ranges", "bytes");
		int from = 0, to = data.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String r = range.substring(6).split(",")[0].trim();
			int dash = r.indexOf('-');
			try {
				from = Integer.parseInt(r.substring(0, dash));
				if (dash < r.length() - 1) to = Math.min(to, Integer.parseInt(r.substring(dash + 1)));
			} catch (RuntimeException e) {
				from = data.length;
			}
			if (from > to) {
				h.set("Content-Range", "bytes */" + data.length);
				send(ex, 416, "application/json; charset=UTF-8", error("bad range: " + range));
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		send(ex, code, type, Arrays.copyOfRange(data, from, to + 1));
	}

	/** The web page behind a share URL (fxUrl): /share/<activity|review|newthing>/<id>. */
	private void share(HttpExchange ex, String path) throws IOException {
		String[] seg = path.split("/");
		Map<String, Object> m = seg.length < 4 ? null : "activity".equals(seg[2]) ? find(activities, "activityId", seg[3])
				: "review".equals(seg[2]) ? find(reviews, "reviewed", seg[3])
				: "newthing".equals(seg[2]) ? find(newthings, "newthingId", seg[3]) : null;
		if (m == null) {
			send(ex, 404, "application/json; charset=UTF-8", error("no such page: " + path));
			return;
		}
		String title = str(m, m.containsKey("hdName") ? "hdName" : "title");
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(str(m, "content")) + "</p></body></html>";
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- calls ----

	private Object call(String name, Map<String, String> p, Map<String, Object[]> parts) {
		long now = System.currentTimeMillis();
		Map<String, Object> u = user(p.get("userId"));
		int uid = u == null ? -1 : (Integer) u.get("id");
		switch (name) {
		case "register": {
			String n = arg(p, "name");
			if (n.isEmpty() || arg(p, "password").isEmpty()) return state(0, "用户名和密码不能为空");
			if (userByName(n) != null) return state(0, "用户名已存在");
			Map<String, Object> nu = obj("id", nextId(users, "id"), "name", n, "password", arg(p, "password"), "hasCode", 1);
			for (String k : new String[] {"trueName", "department", "hospital", "email", "mobile", "departmentManager"})
				nu.put(k, arg(p, k));
			users.add(nu);
			return state(1, "注册成功");
		}
		case "login": {
			Map<String, Object> lu = userByName(arg(p, "name"));
			if (lu == null || !str(lu, "password").equals(p.get("password"))) return state(0, "用户名或密码错误");
			lu.put("token", arg(p, "token"));
			Map<String, Object> r = view(lu, USER);
			r.put("state", 1);
			r.put("msg", "登录成功");
			return r;
		}
		case "getConsV2":
		case "getConsByUserId": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : cons) {
				if (name.equals("getConsByUserId") ? eq(c.get("userId"), uid) : has(str(c, "name"), arg(p, "searchString")))
					l.add(consView(c, uid));
			}
			return obj("array", page(l, p));
		}
		case "getConsById":
			return find(cons, "consId", p.get("id")) == null ? state(0, "会议不存在") : consView(find(cons, "consId", p.get("id")), uid);
		case "getUserCons": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : cons) if (signedUp(uid, c.get("consId"))) l.add(consView(c, uid));
			l.sort(Comparator.comparing(c -> str(c, "consTime")));
			Map<String, Object> r = new LinkedHashMap<>();
			for (Map<String, Object> c : l) {
				String[] d = str(c, "consTime").split("-");
				@SuppressWarnings("unchecked")
				List<Object> month = (List<Object>) r.computeIfAbsent(d[0] + "-" + Integer.parseInt(d[1]), k -> new ArrayList<>());
				month.add(c);
			}
			return r;
		}
		case "registerMeeting": {
			Map<String, Object> c = find(cons, "consId", p.get("consId"));
			if (u == null || c == null) return state(0, "用户或会议不存在");
			if (!eq(c.get("isReg"), 1)) return state(0, "此会议不开放报名");
			if (signedUp(uid, c.get("consId"))) return state(0, "已报名此会议");
			for (String k : new String[] {"email", "trueName", "sex", "cardCode", "mobilePhone", "province", "hospital",
					"keshi", "zhiwu", "txAddress", "zip", "isStudent", "projectId"})
				if (arg(p, k).isEmpty()) return state(0, "缺少 " + k);
			signUps.add(new LinkedHashMap<>(p));
			return state(1, "报名成功");
		}
		case "createCons": {
			if (u == null) return state(0, "用户不存在");
			Map<String, Object> c = obj("consId", String.valueOf(nextId(cons, "consId")), "userId", uid, "isReg", 1,
					"imgUrl", base + "/files/meeting.png");
			for (String k : Arrays.copyOfRange(CONS, 1, 12)) {
				if (arg(p, k).isEmpty()) return state(0, "缺少 " + k);
				c.put(k, arg(p, k));
			}
			Matcher d = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(arg(p, "consTime"));
			if (!d.matches() || Integer.parseInt(d.group(2)) < 1 || Integer.parseInt(d.group(2)) > 12)
				return state(0, "会议时间格式应为 yyyy-MM-dd");
			c.put("consTime", String.format("%s-%02d-%02d", d.group(1), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3))));
			cons.add(0, c);
			return state(1, "发布成功");
		}
		case "getForeignDoc":
		case "getForeignDocByUserId":
		case "getDoc":
		case "getDocByUserId":
		case "getReport":
		case "getReportByUserId": {
			String kind = name.startsWith("getForeign") ? "foreign" : name.startsWith("getDoc") ? "domestic" : "report";
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> d : docs) {
				if (kind.equals(d.get("kind")) && (!name.endsWith("ByUserId") || eq(d.get("userId"), uid)))
					l.add(view(d, REPORT));
			}
			return obj("array", page(l, p));
		}
		case "getDocumentById":
			return find(docs, "topicId", p.get("id")) == null ? state(0, "文献不存在") : view(find(docs, "topicId", p.get("id")), REPORT);
		case "getDocV2": {
			String type = arg(p, "type");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> d : docs) {
				boolean kind = type.equals("2") ? "foreign".equals(d.get("kind")) : type.equals("3") ? "domestic".equals(d.get("kind"))
						: !"report".equals(d.get("kind"));
				if (kind && has(str(d, "title"), arg(p, "searchString"))) {
					Map<String, Object> v = view(d, LITERATURE);
					v.put("topicId", str(d, "topicId"));
					l.add(v);
				}
			}
			return obj("array", page(l, p));
		}
		case "getTopic": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : newestFirst(where(comments, "topicId", p.get("topicId")))) {
				l.add(obj("userName", str(c, "userName"), "content", str(c, "content"), "createTime", str(c, "createTime"),
						"nowTime", String.valueOf(now)));
			}
			return obj("array", page(l, p));
		}
		case "sendTopic": {
			if (u == null) return obj("level", 1);
			Map<String, Object> d = find(docs, "topicId", p.get("topicId"));
			if (d == null) return obj("level", 2);
			if (arg(p, "content").isEmpty()) return obj("level", 3);
			comments.add(obj("topicId", d.get("topicId"), "userId", uid, "userName", displayName(u), "content",
					arg(p, "content"), "createTime", now));
			return state(1, "评论成功");
		}
		case "getDiscussList":
		case "getDiscussListBySearch": {
			String q = name.equals("getDiscussList") ? "" : arg(p, "searchString");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> d : newestFirst(discussions)) {
				if (has(str(d, "disName") + "\n" + str(d, "disContent") + "\n" + str(d, "trueName"), q))
					l.add(name.equals("getDiscussList") ? timed(view(d, DISCUSS), d, now) : dated(view(d, DISCUSS), d));
			}
			return obj("result", page(l, p));
		}
		case "createDiscuss": {
			if (u == null || arg(p, "disName").isEmpty() || arg(p, "disContent").isEmpty()) return state(0, "提问失败");
			discussions.add(obj("discussId", nextId(discussions, "discussId"), "userId", uid, "trueName", displayName(u),
					"disName", arg(p, "disName"), "disContent", arg(p, "disContent"), "createTime", now));
			return state(1, "提问成功");
		}
		case "getAnswerList": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> a : newestFirst(where(answers, "discussId", p.get("discussId"))))
				l.add(dated(view(a, ANSWER), a));
			return obj("result", page(l, p));
		}
		case "createAnswer": {
			if (u == null) return obj("level", 1);
			Map<String, Object> d = find(discussions, "discussId", p.get("discussId"));
			if (d == null) return obj("level", 2);
			if (arg(p, "answerContent").isEmpty()) return obj("level", 3);
			answers.add(obj("answerId", nextId(answers, "answerId"), "discussId", d.get("discussId"), "userId", uid,
					"trueName", displayName(u), "answerContent", arg(p, "answerContent"), "createTime", now));
			return state(1, "回答成功");
		}
		case "checkNewVersion":
			return compareVersions(arg(p, "version"), latestVersion) < 0
					? obj("state", 1, "version", latestVersion, "url", base + "/files/" + apkFile) : obj("state", 0);
		case "getActivityList": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> a : activities) l.add(view(a, ACTIVITY));
			return obj("activityList", l);
		}
		case "getSchoolV2": {
			Map<String, Object> a = find(activities, "activityId", p.get("activityId"));
			if (a == null) return state(0, "活动不存在");
			return obj("title", str(a, "introTitle"), "content", str(a, "introContent"), "downImg", str(a, "introImg"),
					"fxUrl", base + "/share/activity/" + a.get("activityId"));
		}
		case "getSelectedV2":
		case "getVoteV2": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> s : where(selects, "activityId", p.get("activityId"))) {
				if (name.equals("getVoteV2")) {
					l.add(obj("name", str(s, "name"), "vote", str(s, "vote") + "票"));
				} else {
					Map<String, Object> v = view(s, SELECT);
					v.put("vote", str(s, "vote"));
					l.add(v);
				}
			}
			return obj("array", name.equals("getVoteV2") ? l : page(l, p));
		}
		case "getSelectById": {
			Map<String, Object> s = find(selects, "selectedId", p.get("id"));
			if (s == null) return state(0, "选手不存在");
			Map<String, Object> v = view(s, SELECT);
			v.put("vote", str(s, "vote"));
			return v;
		}
		case "sendVote": {
			Map<String, Object> s = find(selects, "selectedId", p.get("selectedId"));
			if (u == null || s == null) return state(0, "投票失败");
			for (Map<String, Object> v : votes)
				if (eq(v.get("userId"), uid) && eq(v.get("selectedId"), s.get("selectedId"))) return state(2, "请不要重复投票");
			votes.add(obj("userId", uid, "selectedId", s.get("selectedId")));
			s.put("vote", ((Number) s.getOrDefault("vote", 0)).intValue() + 1);
			return state(1, "投票成功");
		}
		case "getReviewV2": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> r : where(reviews, "activityId", p.get("activityId"))) {
				Map<String, Object> v = view(r, REVIEW);
				v.put("fxUrl", base + "/share/review/" + r.get("reviewed"));
				l.add(v);
			}
			return obj("array", page(l, p));
		}
		case "loginByCode": {
			String code = arg(p, "code");
			if (u == null || code.isEmpty()) return state(0, "用户或号码无效");
			for (Map<String, Object> o : users)
				if (o != u && (code.equals(o.get("mobile")) || code.equals(o.get("code")))) return state(0, "该手机号码已被使用");
			u.put("code", code);
			return state(1, "验证成功");
		}
		case "getChatroomList":
		case "getNewthingList": {
			boolean chat = name.equals("getChatroomList");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : newestFirst(where(chat ? chats : newthings, "activityId", p.get("activityId")))) {
				Map<String, Object> v = dated(obj("trueName", str(c, "trueName"), "content", str(c, "content")), c);
				if (!chat) {
					v.put("title", str(c, "title"));
					v.put("imgUrl", str(c, "imgUrl"));
				}
				l.add(v);
			}
			return obj("result", page(l, p));
		}
		case "createChatroom":
			if (u == null || arg(p, "content").isEmpty()) return state(0, "发送失败");
			chats.add(obj("activityId", Integer.valueOf(intArg(p, "activityId", 1)), "userId", uid, "trueName", displayName(u),
					"content", arg(p, "content"), "createTime", now));
			return state(1, "发送成功");
		case "uploadImg": {
			Object[] f = parts.get("imgFile");
			if (f == null || ((byte[]) f[1]).length == 0) return state(0, "没有图片");
			String fileName = (String) f[0];
			String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".png";
			String path = "/files/upload-" + (uploads.size() + 1) + ext;
			files.put(path, (byte[]) f[1]);
			uploads.add(obj("fileName", fileName, "path", path, "imgUrl", base + path, "size", ((byte[]) f[1]).length));
			return obj("state", 1, "imgUrl", base + path);
		}
		case "createNewthing": {
			if (arg(p, "title").isEmpty()) return obj("state", 0, "message", "标题不能为空");
			if (u == null) return obj("state", 0, "message", "用户不存在");
			if (arg(p, "content").isEmpty() && arg(p, "imgUrl").isEmpty()) return obj("state", 0, "message", "内容不能为空");
			int id = nextId(newthings, "newthingId");
			newthings.add(obj("newthingId", id, "activityId", intArg(p, "activityId", 1), "userId", uid, "trueName",
					displayName(u), "title", arg(p, "title"), "content", arg(p, "content"), "imgUrl", arg(p, "imgUrl"),
					"createTime", now));
			return obj("state", 1, "fxUrl", base + "/share/newthing/" + id);
		}
		default:
			return null;
		}
	}

	// ---- helpers ----

	private Map<String, Object> consView(Map<String, Object> c, int uid) {
		Map<String, Object> v = view(c, CONS);
		v.put("consId", str(c, "consId"));
		v.put("hasReg", signedUp(uid, c.get("consId")) ? 1 : 0);
		return v;
	}

	private boolean signedUp(int uid, Object consId) {
		for (Map<String, Object> s : signUps) if (eq(s.get("userId"), uid) && eq(s.get("consId"), consId)) return true;
		return false;
	}

	private static String displayName(Map<String, Object> u) {
		return str(u, "trueName").isEmpty() ? str(u, "name") : str(u, "trueName");
	}

	/** Adds createTime and nowTime as epoch-ms strings. */
	private static Map<String, Object> timed(Map<String, Object> v, Map<String, Object> m, long now) {
		v.put("createTime", str(m, "createTime"));
		v.put("nowTime", String.valueOf(now));
		return v;
	}

	/** Adds createTime as the date text "yyyy-MM-dd HH:mm:ss". */
	private static Map<String, Object> dated(Map<String, Object> v, Map<String, Object> m) {
		v.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) m.get("createTime")).longValue())));
		return v;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
			if (d != 0) return d;
		}
		return 0;
	}

	private static int num(String s) {
		String d = s.replaceAll("\\D", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d.length() > 9 ? d.substring(0, 9) : d);
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> l, Map<String, String> p) {
		int index = intArg(p, "pageIndex", 1), row = intArg(p, "row", 10);
		long from = (long) (index - 1) * row;
		if (index < 1 || row < 1 || from >= l.size()) return new ArrayList<>();
		return new ArrayList<>(l.subList((int) from, (int) Math.min(from + row, l.size())));
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		List<Map<String, Object>> r = new ArrayList<>(l);
		r.sort(Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.get("createTime")).longValue()).reversed());
		return r;
	}

	private static List<Map<String, Object>> where(List<Map<String, Object>> l, String k, Object v) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> m : l) if (eq(m.get(k), v)) r.add(m);
		return r;
	}

	private static Map<String, Object> find(List<Map<String, Object>> l, String k, Object v) {
		List<Map<String, Object>> r = where(l, k, v);
		return r.isEmpty() ? null : r.get(0);
	}

	/** Search match: text contains q, ignoring case. */
	private static boolean has(String text, String q) {
		return text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
	}

	private static boolean eq(Object a, Object b) {
		return a != null && b != null && a.toString().trim().equals(b.toString().trim());
	}

	private static int nextId(List<Map<String, Object>> l, String k) {
		int max = 0;
		for (Map<String, Object> m : l) max = Math.max(max, num(str(m, k)));
		return max + 1;
	}

	private static Map<String, Object> view(Map<String, Object> m, String[] keys) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String k : keys) v.put(k, m.get(k) == null ? "" : m.get(k));
		return v;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> state(int state, String msg) {
		return obj("state", state, "msg", msg);
	}

	private static String str(Map<String, ?> m, String k) {
		return m.get(k) == null ? "" : m.get(k).toString();
	}

	private static String arg(Map<String, String> p, String k) {
		return p.get(k) == null ? "" : p.get(k).trim();
	}

	private static int intArg(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(arg(p, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Tiny JSON reader and writer: objects become LinkedHashMap, arrays ArrayList, integral numbers
	 * Integer (Long when too big), other numbers Double. Nested so that the server is one source file.
	 */
	public static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		/** Parses one JSON value; throws IllegalArgumentException on malformed text. */
		public static Object parse(String text) {
			Json p = new Json(text);
			Object v = p.value();
			p.ws();
			if (p.i != text.length()) throw p.error();
			return v;
		}

		/** Writes maps, lists, strings, numbers, booleans and null as JSON text. */
		public static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		private static void write(Object v, StringBuilder b) {
			if (v == null) {
				b.append("null");
			} else if (v instanceof Map) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(sep);
					quote(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
					sep = ",";
				}
				b.append('}');
			} else if (v instanceof Iterable) {
				b.append('[');
				String sep = "";
				for (Object o : (Iterable<?>) v) {
					b.append(sep);
					write(o, b);
					sep = ",";
				}
				b.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				b.append(v);
			} else {
				quote(v.toString(), b);
			}
		}

		private static void quote(String t, StringBuilder b) {
			b.append('"');
			for (char c : t.toCharArray()) {
				switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				}
			}
			b.append('"');
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("bad JSON at " + i);
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private Object value() {
			ws();
			if (i >= s.length()) throw error();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') { i++; return m; }
				while (true) {
					ws();
					String k = string();
					ws();
					if (s.charAt(i++) != ':') throw error();
					m.put(k, value());
					ws();
					c = s.charAt(i++);
					if (c == '}') return m;
					if (c != ',') throw error();
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') { i++; return l; }
				while (true) {
					l.add(value());
					ws();
					c = s.charAt(i++);
					if (c == ']') return l;
					if (c != ',') throw error();
				}
			}
			if (c == '"') return string();
			for (String w : new String[] {"true", "false", "null"}) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String num = s.substring(st, i);
			if (num.isEmpty()) throw error();
			if (num.matches("-?\\d+")) {
				long l = Long.parseLong(num);
				return l == (int) l ? (Object) (int) l : (Object) l;
			}
			return Double.valueOf(num);
		}

		private String string() {
			if (s.charAt(i++) != '"') throw error();
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return b.toString();
				if (c != '\\') { b.append(c); continue; }
				c = s.charAt(i++);
				switch (c) {
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: b.append(c);
				}
			}
		}
	}
}
