/*
 * Stand-in for the app's server (apps.php, appprofile.php, appreview.php, appcollect.php,
 * appadvice.php, appdown.php on the www.*.example hosts), answering the contract of shared/API.md.
 * The app reaches it as the JVM's HTTP proxy, so every host lands here; requests are told apart by
 * path and action. Content comes from /backend/data.json; users, codes, comments, favourites,
 * feedback and avatars are kept in memory. The SMS gateway is standard output.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class Backend {

	private static final String HOST = "http://www.carnews.example";
	private static final int PAGE = 10;

	static class Article {
		String id, channel, caid, title, summary, body, picture, time;
	}

	static class User {
		String phone, nickname, password, avatar = HOST + "/pic/avatar.png";
		final Map<String, String> profile = new HashMap<>();
		final List<Article> favourites = new ArrayList<>();
	}

	/** A code sent to a phone for one device (uuid); checked once the device sends it back. */
	static class Code {
		String phone, code;
		boolean checked;
	}

	static class Comment {
		int id;
		User user;
		Article article;
		String typeId, content, time;
		final List<Reply> replies = new ArrayList<>();
	}

	static class Reply {
		int id;
		Comment comment;
		User user;
		String content, time;
	}

	/** The shape of data.json. */
	static class Data {
		List<Map<String, String>> channels;
		List<String> hot;
		List<Article> articles;
	}

	private final HttpServer server;
	private final String latest;
	private final PrivateKey key;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final byte[] placeholder;
	private final Data data;

	private final List<User> users = new ArrayList<>();
	// registering: sendcode and checkcode carry no uuid, so codes are kept by the code itself
	private final Map<String, String> codePhones = new HashMap<>();
	private final Set<String> verifiedPhones = new HashSet<>();
	private final Map<String, String> pendingPhones = new HashMap<>();
	private final Map<String, Code> deviceCodes = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final Map<String, Integer> searches = new HashMap<>();
	private int nextId = 1;

	private Backend(int port, String latest) throws Exception {
		this.latest = latest;
		String pem = new String(resource("private_key.txt"), StandardCharsets.UTF_8).trim();
		key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
		placeholder = resource("placeholder.png");
		data = gson.fromJson(new String(resource("data.json"), StandardCharsets.UTF_8), Data.class);
		Map<String, String> caids = new HashMap<>();
		for (Map<String, String> c : data.channels) {
			caids.put(c.get("id"), c.get("caid"));
		}
		for (Article a : data.articles) {
			a.caid = caids.get(a.channel);
		}
		// newest first, as every list is served
		data.articles.sort((x, y) -> y.time.compareTo(x.time));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static Backend start(int port, String latestVersion) {
		try {
			Backend b = new Backend(port, latestVersion);
			b.server.start();
			return b;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code texted to that phone, or null. */
	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	/** The feedback texts received, oldest first. */
	public synchronized List<String> feedback() {
		return Collections.unmodifiableList(new ArrayList<>(feedback));
	}

	public static void main(String[] args) {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				args.length > 1 ? args[1] : "1.0");
		System.out.println("backend listening on 127.0.0.1:" + b.port());
	}

	// ---------------------------------------------------------------- dispatch

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/pic/")) {
				byte[] jpeg = avatars.get(path.substring(5));
				send(ex, 200, jpeg != null ? "image/jpeg" : "image/png", jpeg != null ? jpeg : placeholder);
				return;
			}
			if (path.startsWith("/download/")) {
				send(ex, 200, "application/vnd.android.package-archive",
						("cheping " + latest + " (stand-in apk)\n").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = params(ex);
			String action = plain(p, "action");
			Object reply = null;
			if (path.equals("/apps.php")) {
				reply = apps(action, p);
			} else if (path.equals("/appprofile.php")) {
				reply = profile(action, p);
			} else if (path.equals("/appreview.php")) {
				reply = action.equals("backreviewlist") ? answers(p) : myComments(p);
			} else if (path.equals("/appcollect.php")) {
				reply = action.equals("add") ? collect(p) : collection(p);
			} else if (path.equals("/appadvice.php")) {
				reply = advice(p);
			} else if (path.equals("/appdown.php")) {
				reply = version(p);
			}
			if (reply == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8",
						gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object apps(String action, Map<String, String> p) {
		String uuid = plain(p, "uuid");
		switch (action) {
		case "Category":
			return map("code", "1", "type", data.channels);
		case "yuelan":
			return carousel(data.articles.subList(0, Math.min(4, data.articles.size())));
		case "AppIndex":
			return articlePage(data.articles, dec(p, "k"));
		case "channel": {
			String caid = dec(p, "type"), id = dec(p, "type_id");
			List<Article> list = new ArrayList<>();
			for (Article a : data.articles) {
				// channel id "1" is the whole group (VideoFragment's "全部")
				if (id.equals("1") ? caid.equals(a.caid) : id.equals(a.channel)) {
					list.add(a);
				}
			}
			return articlePage(list, dec(p, "k"));
		}
		case "searchlist":
			return search(dec(p, "keywords"), dec(p, "k"));
		case "key":
			return hotWords();
		case "final":
		case "videofinal":
			return articleHtml(article(plain(p, "aid")));
		case "login":
			return login(dec(p, "name"), dec(p, "password"));
		case "ChkMoblie":
			return checkMobile(dec(p, "mobile"), uuid);
		case "sendcode": {
			String phone = dec(p, "mobile");
			if (!isPhone(phone)) {
				return code("0", "手机号格式不正确");
			}
			codePhones.put(sendSms(phone), phone);
			return code("2", "验证码已发送");
		}
		case "checkcode": {
			String c = dec(p, "code");
			if (c.isEmpty()) {
				return code("0", "请输入验证码");
			}
			String phone = codePhones.remove(c);
			if (phone == null) {
				return code("-4", "验证码错误");
			}
			verifiedPhones.add(phone);
			return code("1", "验证成功");
		}
		case "regis":
			return register(dec(p, "username"), dec(p, "password"), uuid);
		case "sendcodes": {
			String phone = dec(p, "mobile");
			if (!isPhone(phone)) {
				return code("0", "手机号格式不正确");
			}
			if (byPhone(phone) == null) {
				return code("4", "该手机号未注册");
			}
			deviceCode(uuid, phone);
			return code("2", "验证码已发送");
		}
		case "checkcodes":
			return checkDeviceCode(uuid, dec(p, "code"), "0", "-4");
		case "updatepassword":
			return updatePassword(dec(p, "mobile"), dec(p, "password"), uuid);
		case "reciew":
			return commentList(dec(p, "article_id"), dec(p, "k"));
		case "SubmitReview":
			return submitComment(user(p, "name", "password"), dec(p, "type_id"), dec(p, "article_id"),
					plain(p, "content").trim());
		case "ReviewAnswer":
			return answer(user(p, "name", "password"), dec(p, "id"), plain(p, "contents").trim());
		default:
			return null;
		}
	}

	private Object profile(String action, Map<String, String> p) {
		String uuid = plain(p, "uuid");
		switch (action) {
		case "user": {
			User u = user(p, "name", "password");
			if (u == null) {
				return code("0", "请先登录");
			}
			Map<String, Object> list = new LinkedHashMap<>();
			for (String f : new String[] { "realname", "birthday", "address", "email", "qq" }) {
				list.put(f, u.profile.containsKey(f) ? u.profile.get(f) : "");
			}
			return map("code", "1", "list", list);
		}
		case "AppProfile": {
			User u = user(p, "name", "password");
			if (u == null) {
				return code("0", "请先登录");
			}
			for (String f : new String[] { "realname", "email", "gender", "birthday", "country",
					"province", "city", "address", "qq" }) {
				u.profile.put(f, dec(p, f));
			}
			return code("1", "修改成功");
		}
		case "Profile": {
			User u = user(p, "name", "password");
			if (u == null) {
				return code("0", "请先登录");
			}
			byte[] jpeg = hex(plain(p, "pic"));
			if (jpeg.length == 0) {
				return code("-1", "图片为空");
			}
			String name = "avatar-" + (nextId++) + ".jpg";
			avatars.put(name, jpeg);
			u.avatar = HOST + "/pic/" + name;
			return map("code", "1", "mes", "上传成功", "pic_path", u.avatar);
		}
		case "SendCodess": {
			String phone = dec(p, "mobile");
			if (!isPhone(phone)) {
				return code("0", "手机号格式不正确");
			}
			deviceCode(uuid, phone);
			return code("1", "验证码已发送");
		}
		case "CheckCode":
			return checkDeviceCode(uuid, dec(p, "code"), "-1", "-1");
		case "mobile": {
			User u = user(p, "name", "password");
			String phone = dec(p, "mobile");
			Code c = deviceCodes.get(uuid);
			if (u == null || c == null || !c.checked || !c.phone.equals(phone)
					|| (byPhone(phone) != null && byPhone(phone) != u)) {
				return code("-4", "手机号验证失败");
			}
			u.phone = phone;
			deviceCodes.remove(uuid);
			return code("1", "手机号修改成功");
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- content

	private Object articlePage(List<Article> all, String page) {
		List<Article> list = page(all, page);
		return list.isEmpty() ? code("0", "没有更多数据了") : carousel(list);
	}

	private List<Object> carousel(List<Article> list) {
		List<Object> out = new ArrayList<>();
		for (Article a : list) {
			out.add(map("id", a.id, "title", a.title, "title2", a.summary, "pic", pic(a), "uptime", a.time));
		}
		return out;
	}

	/** Articles as MyType: type_id is the group (caid), as DetailsActivity reads cid. */
	private List<Object> types(List<Article> list) {
		List<Object> out = new ArrayList<>();
		for (Article a : list) {
			int reviews = 0;
			for (Comment c : comments) {
				reviews += c.article == a ? 1 : 0;
			}
			out.add(map("id", a.id, "type_id", a.caid, "title", a.title, "pic", pic(a), "chief", a.summary,
					"reviews", String.valueOf(reviews), "uptime", a.time));
		}
		return out;
	}

	private Object search(String keywords, String page) {
		String[] words = keywords.trim().split("\\s+");
		if (keywords.trim().isEmpty()) {
			return code("0", "请输入关键字");
		}
		List<Article> hits = new ArrayList<>();
		for (Article a : data.articles) {
			boolean all = true;
			for (String w : words) {
				all &= a.title.toLowerCase().contains(w.toLowerCase());
			}
			if (all) {
				hits.add(a);
			}
		}
		List<Article> list = page(hits, page);
		if (list.isEmpty()) {
			return code("0", "没有找到相关文章");
		}
		if (page.isEmpty()) {
			searches.merge(keywords.trim(), 1, Integer::sum);
		}
		return types(list);
	}

	/** The data file's hot words, the most searched first. */
	private Object hotWords() {
		List<String> words = new ArrayList<>(data.hot);
		words.sort((x, y) -> searches.getOrDefault(y, 0) - searches.getOrDefault(x, 0));
		List<Object> out = new ArrayList<>();
		for (String w : words) {
			out.add(map("title", w));
		}
		return out;
	}

	private String articleHtml(Article a) {
		if (a == null) {
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>文章不存在</p></body></html>";
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>");
		sb.append(esc(a.title)).append("</title></head><body><h2>").append(esc(a.title))
				.append("</h2><p><small>").append(esc(a.time)).append("</small></p><img src=\"")
				.append(pic(a)).append("\" style=\"width:100%\">");
		for (String para : a.body.split("\n")) {
			sb.append("<p>").append(esc(para)).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	// ---------------------------------------------------------------- accounts

	private Object login(String name, String password) {
		if (name.isEmpty() || password.isEmpty()) {
			return code("5", "用户名和密码不能为空");
		}
		User u = byPhone(name);
		if (u == null) {
			u = byNickname(name);
		}
		if (u == null) {
			return code("0", "账号不存在");
		}
		if (!u.password.equals(password)) {
			return code("1", "密码错误");
		}
		return map("code", "2", "mes", "登录成功", "usercode", u.phone, "passcode", u.password,
				"username", u.nickname, "pic", u.avatar);
	}

	private Object checkMobile(String phone, String uuid) {
		if (phone.isEmpty()) {
			return code("0", "请输入手机号");
		}
		if (!isPhone(phone)) {
			return code("-1", "手机号格式不正确");
		}
		if (byPhone(phone) != null) {
			return code("1", "该手机号已注册");
		}
		pendingPhones.put(uuid, phone);
		return code("2", "手机号可以注册");
	}

	private Object register(String nickname, String password, String uuid) {
		if (nickname.isEmpty() || password.isEmpty()) {
			return code("0", "用户名和密码不能为空");
		}
		if (byNickname(nickname) != null) {
			return code("1", "用户名已存在");
		}
		String phone = pendingPhones.get(uuid);
		if (phone == null || !verifiedPhones.contains(phone) || byPhone(phone) != null) {
			return code("3", "请先验证手机号");
		}
		User u = new User();
		u.phone = phone;
		u.nickname = nickname;
		u.password = password;
		users.add(u);
		pendingPhones.remove(uuid);
		verifiedPhones.remove(phone);
		return code("2", "注册成功");
	}

	private Object checkDeviceCode(String uuid, String code, String empty, String wrong) {
		if (code.isEmpty()) {
			return code(empty, "请输入验证码");
		}
		Code c = deviceCodes.get(uuid);
		if (c == null || !c.code.equals(code)) {
			return code(wrong, "验证码错误");
		}
		c.checked = true;
		return code("1", "验证成功");
	}

	private Object updatePassword(String mobile, String password, String uuid) {
		Code c = deviceCodes.get(uuid);
		String verified = c != null && c.checked ? c.phone : null;
		String phone = mobile.isEmpty() ? verified : mobile;
		User u = phone == null ? null : byPhone(phone);
		if (u == null || !phone.equals(verified)) {
			return code("0", "请先验证手机号");
		}
		if (password.isEmpty()) {
			return code("-1", "密码不能为空");
		}
		u.password = password;
		deviceCodes.remove(uuid);
		return code("1", "密码修改成功");
	}

	private void deviceCode(String uuid, String phone) {
		Code c = new Code();
		c.phone = phone;
		c.code = sendSms(phone);
		deviceCodes.put(uuid, c);
	}

	/** The SMS gateway: a new 6-digit code, printed as the text message. */
	private String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	// ---------------------------------------------------------------- comments

	private Object commentList(String articleId, String page) {
		List<Comment> all = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).article.id.equals(articleId)) {
				all.add(comments.get(i));
			}
		}
		List<Comment> list = page(all, page);
		if (list.isEmpty()) {
			return code("0", "暂无评论");
		}
		List<Object> out = new ArrayList<>();
		for (Comment c : list) {
			List<Object> child = null;
			for (Reply r : c.replies) {
				if (child == null) {
					child = new ArrayList<>();
				}
				child.add(map("username", r.user.nickname, "content", r.content));
			}
			out.add(map("id", String.valueOf(c.id), "username", c.user.nickname, "avatar", c.user.avatar,
					"time", c.time, "content", c.content, "type_id", c.typeId, "article_id", c.article.id,
					"child", child));
		}
		return map("code", "1", "list", out);
	}

	private Object submitComment(User u, String typeId, String articleId, String content) {
		if (u == null) {
			return code("0", "请先登录");
		}
		if (content.isEmpty()) {
			return code("-1", "请输入评论");
		}
		Article a = article(articleId);
		if (a == null) {
			return code("2", "评论失败");
		}
		Comment c = new Comment();
		c.id = nextId++;
		c.user = u;
		c.article = a;
		c.typeId = typeId;
		c.content = content;
		c.time = now();
		comments.add(c);
		return code("1", "评论成功");
	}

	private Object answer(User u, String commentId, String content) {
		if (u == null) {
			return code("0", "请先登录");
		}
		Comment c = null;
		for (Comment x : comments) {
			if (String.valueOf(x.id).equals(commentId)) {
				c = x;
			}
		}
		if (c == null || content.isEmpty()) {
			return code("-1", "回复失败");
		}
		Reply r = new Reply();
		r.id = nextId++;
		r.comment = c;
		r.user = u;
		r.content = content;
		r.time = now();
		c.replies.add(r);
		return code("1", "回复成功");
	}

	/** appreview.php?parse=enc(name=..&password=..&page=..): the user's own comments. */
	private Object myComments(Map<String, String> p) {
		Map<String, String> f = fields(dec(p, "parse"), "name", "password", "page");
		User u = auth(f.get("name"), f.get("password"));
		if (u == null) {
			return code("0", "请先登录");
		}
		List<Object> all = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (c.user == u) {
				all.add(map("aid", c.article.id, "type_id", c.typeId, "title", c.article.title,
						"pic", pic(c.article), "avatar", u.avatar, "username", u.nickname, "time", c.time,
						"rcontent", c.content));
			}
		}
		List<Object> list = page(all, f.get("page"));
		return list.isEmpty() ? code("0", "暂无评论") : map("code", "12", "list", list);
	}

	/** Replies others wrote under the user's comments, newest first. */
	private Object answers(Map<String, String> p) {
		User u = auth(dec(p, "userName"), dec(p, "password"));
		if (u == null) {
			return code("0", "请先登录");
		}
		List<Reply> found = new ArrayList<>();
		for (Comment c : comments) {
			for (Reply r : c.replies) {
				if (c.user == u && r.user != u) {
					found.add(r);
				}
			}
		}
		found.sort((x, y) -> y.id - x.id);
		List<Object> all = new ArrayList<>();
		for (Reply r : found) {
			Article a = r.comment.article;
			all.add(map("aid", a.id, "typeid", r.comment.typeId, "title", a.title, "pic", pic(a),
					"avatar", r.user.avatar, "username", r.user.nickname, "time", r.time, "rcontent", r.content));
		}
		List<Object> list = page(all, dec(p, "page"));
		return list.isEmpty() ? code("0", "暂无回复") : map("code", "12", "list", list);
	}

	// ---------------------------------------------------------------- favourites, feedback, version

	private Object collect(Map<String, String> p) {
		String name = dec(p, "userName");
		if (name.isEmpty()) {
			return code("-11", "请先登录");
		}
		User u = byNickname(name);
		if (u == null) {
			return code("-12", "用户不存在");
		}
		Article a = article(dec(p, "aid"));
		if (a == null) {
			return code("-1", "文章不存在");
		}
		if (u.favourites.contains(a)) {
			return code("1", "已收藏");
		}
		u.favourites.add(0, a);
		return code("1", "收藏成功");
	}

	private Object collection(Map<String, String> p) {
		String name = dec(p, "userName");
		if (name.isEmpty()) {
			return code("-11", "请先登录");
		}
		User u = byNickname(name);
		if (u == null) {
			return code("-12", "用户不存在");
		}
		if (u.favourites.isEmpty()) {
			return code("-13", "暂无收藏");
		}
		List<Article> list = page(u.favourites, plain(p, "page"));
		if (list.isEmpty()) {
			return code("-14", "没有更多收藏");
		}
		return map("code", "1", "type", types(list));
	}

	private Object advice(Map<String, String> p) {
		Map<String, String> f = fields(dec(p, "parse"), "name", "password", "content", "user_contact");
		if (auth(f.get("name"), f.get("password")) == null) {
			return code("-1", "请先登录");
		}
		String content = f.containsKey("content") ? f.get("content").trim() : "";
		if (content.isEmpty()) {
			return code("0", "请输入反馈信息");
		}
		feedback.add(content);
		return code("1", "提交成功");
	}

	private Object version(Map<String, String> p) {
		if (newer(latest, dec(p, "edition"))) {
			return map("code", "1", "mes", "有新版本", "path",
					"http://www.appserver.example/download/cheping-" + latest + ".apk");
		}
		return code("0", "已是最新版本");
	}

	/** Whether dotted version a is past b (missing or odd parts count as 0). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(x, i) - num(y, i);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- helpers

	private User byPhone(String phone) {
		return find(phone, true);
	}

	private User byNickname(String nickname) {
		return find(nickname, false);
	}

	private User find(String value, boolean phone) {
		for (User u : users) {
			if ((phone ? u.phone : u.nickname).equals(value)) {
				return u;
			}
		}
		return null;
	}

	/** The user a phone and password name, as login hands them out (usercode, passcode). */
	private User auth(String phone, String password) {
		User u = phone == null ? null : byPhone(phone);
		return u != null && u.password.equals(password) ? u : null;
	}

	private User user(Map<String, String> p, String name, String password) {
		return auth(dec(p, name), dec(p, password));
	}

	private Article article(String id) {
		for (Article a : data.articles) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static String pic(Article a) {
		return HOST + "/pic/" + a.picture;
	}

	/** Page n (1-based, "" or junk is 1) of PAGE items. */
	private static <T> List<T> page(List<T> all, String n) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(n.trim()));
		} catch (RuntimeException e) {
			// first page
		}
		int from = (page - 1) * PAGE;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** A decrypted parameter: Base64 of RSA blocks of 128 bytes; "" when absent or not one. */
	private String dec(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			return "";
		}
		try {
			byte[] bytes = Base64.getDecoder().decode(v.replace(' ', '+'));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < bytes.length; i += 128) {
				out.write(cipher.doFinal(bytes, i, Math.min(128, bytes.length - i)));
			}
			return out.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static String plain(Map<String, String> p, String name) {
		return p.getOrDefault(name, "");
	}

	/** "k1=v1&k2=v2..." split by its known keys in order, so values may hold '&' or '='. */
	private static Map<String, String> fields(String s, String... keys) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < keys.length; i++) {
			String tag = (i == 0 ? "" : "&") + keys[i] + "=";
			int from = i == 0 ? (s.startsWith(tag) ? 0 : -1) : s.indexOf(tag);
			if (from < 0) {
				continue;
			}
			from += tag.length();
			int to = i + 1 < keys.length ? s.indexOf("&" + keys[i + 1] + "=", from) : -1;
			m.put(keys[i], s.substring(from, to < 0 ? s.length() : to));
		}
		return m;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static boolean isPhone(String s) {
		return s.matches("\\d{11}");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> code(String code, String mes) {
		return map("code", code, "mes", mes);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
			if (in == null) {
				throw new IOException("missing resource /backend/" + name);
			}
			return in.readAllBytes();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
