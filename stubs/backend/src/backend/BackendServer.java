/*
 * Stand-in for WorkPool's backend server, which cannot be had. Everything lives in memory. It
 * serves the contract the app's Api* classes use: one POST path per Const.API_* name at the root of
 * http://localhost:PORT/, form parameters in, a JSON array [{"code":0,...}] out, and uploaded
 * pictures served back by GET under /images/.
 * Run: java stubs/backend/src/backend/BackendServer.java 8080   In tests: BackendServer.start(0).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	/** Fixed data: the categories and the lengths (in days) an assignment may have. */
	private static final String[][] CATEGORIES = {{"1", "Fiction"}, {"2", "Romance"}, {"3", "Mystery"},
			{"4", "Science Fiction"}, {"5", "Poetry"}};
	private static final String[][] DAYS = {{"1", "3"}, {"2", "5"}, {"3", "7"}};

	/** What the stand-in would have sent (the forgot-password mail, also printed) and the devices registered for push. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());

	private final HttpServer server;
	private final Map<String, Function<Req, Map<String, Object>>> routes = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Book> books = new LinkedHashMap<>();
	private final Map<String, Chapter> chapters = new LinkedHashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Set<String> paid = new HashSet<>();
	private final Random random = new Random();
	private int lastId;

	private static class User {
		String id, first, last, username, email, password, image = "", deviceType, deviceId;
		final Set<String> friends = new LinkedHashSet<>();
	}

	private static class Book {
		String id, owner, title, category, description, image = "";
		boolean published;
		int visits;
	}

	/** complition "0" open, "1" completed by the owner, "2" by the assignee. */
	private static class Chapter {
		String id, book, title, content, complition = "0", completedBy, assignee, duration = "", suggestedTo;
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("WorkPool backend stand-in listening on http://localhost:" + s.port() + "/");
	}

	/** Starts a server on localhost; port 0 takes a free port. */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private BackendServer(int port) throws IOException {
		routes.put("login", this::login); routes.put("signup", this::signUp); routes.put("fblogin", this::fbLogin);
		routes.put("forgotpassword", this::forgotPassword); routes.put("changepassword", this::changePassword);
		routes.put("viewprofile", this::viewProfile); routes.put("pushnotification", this::pushNotification);
		routes.put("inapppurchase", this::inAppPurchase);
		routes.put("category", this::category); routes.put("createbook", this::createBook); routes.put("editbook", this::editBook);
		routes.put("runningbook", this::runningBook); routes.put("booklist", q -> bookList(q, null));
		routes.put("booklistview", q -> bookList(q, q.p("userid"))); routes.put("bookdetail", this::bookDetail);
		routes.put("bookdetailview", this::bookDetail); routes.put("publish", this::publish);
		routes.put("deleterunningbook", this::deleteRunningBook); routes.put("deleterunningchapter", this::deleteRunningChapter);
		routes.put("readchapter", this::readChapter); routes.put("editchapter", this::editChapter);
		routes.put("completechapter", this::completeChapter); routes.put("assigndays", this::assignDays);
		routes.put("assignchapter", this::assignChapter); routes.put("deleteassignchapter", this::deleteAssignChapter);
		routes.put("deleteassignbook", this::deleteAssignBook); routes.put("suggestedlist", this::suggestedList);
		routes.put("suggestedbookdetail", this::suggestedBookDetail);
		routes.put("viewfriends", this::viewFriends); routes.put("searchfriends", this::searchFriends);
		routes.put("friendrequestsend", this::friendRequestSend); routes.put("deletefriend", this::deleteFriend);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Billing stand-in: from now on API_IN_APP_PURCHASE answers 0 (paid) for this user. */
	public synchronized void markPaid(String userId) {
		paid.add(userId);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
			int status = 200;
			byte[] body;
			synchronized (this) {
				Function<Req, Map<String, Object>> route = path.startsWith("/images/") ? null : routes.get(path.substring(1));
				if (images.containsKey(path)) {
					body = images.get(path);
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				} else if (route == null) {
					status = 404;
					body = ("no such path: " + path).getBytes(UTF_8);
				} else {
					try {
						body = json(List.of(route.apply(new Req(ex)))).getBytes(UTF_8);
					} catch (IllegalArgumentException e) { // bad form encoding, Base64 or JSON
						status = 400;
						body = String.valueOf(e).getBytes(UTF_8);
					}
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		}
	}

	/** The form parameters of a request, and the Host it was sent to. */
	private static final class Req {
		final Map<String, String> params = new HashMap<>();
		final String host;

		Req(HttpExchange ex) throws IOException {
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h != null ? h : "localhost:" + ex.getLocalAddress().getPort();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}

		String p(String name) {
			return params.getOrDefault(name, "");
		}
	}

	// ---- accounts

	private Map<String, Object> login(Req q) {
		String name = q.p("username");
		for (User u : users.values())
			if ((name.equalsIgnoreCase(u.username) || name.equalsIgnoreCase(u.email)) && q.p("password").equals(u.password))
				return ok("id", u.id, "username", u.username, "emailid", u.email, "full_image", url(q, u.image));
		return code(name.contains("@") ? -2 : -1);
	}

	private Map<String, Object> signUp(Req q) {
		if (byName(q.p("username")) != null || byEmail(q.p("emailid")) != null)
			return code(-1);
		User u = newUser(q);
		u.password = q.p("password");
		u.image = picture(q);
		return ok();
	}

	private Map<String, Object> fbLogin(Req q) {
		User u = byEmail(q.p("emailid"));
		if (u != null)
			return with(code(-1), "id", u.id, "username", u.username, "emailid", u.email, "image", url(q, u.image),
					"full_image", url(q, u.image));
		// ApiFacebookLogin sends the picture's address: a new user is sent to SignUp, nothing registered
		if (q.p("imagename").matches("(?i)https?://.*") || byName(q.p("username")) != null)
			return code(1);
		u = newUser(q); // ApiSignUp mode 1: registered without a password
		u.image = picture(q);
		return ok();
	}

	private Map<String, Object> forgotPassword(Req q) {
		User u = byEmail(q.p("emailid"));
		if (u == null)
			return code(-1);
		u.password = UUID.randomUUID().toString().substring(0, 8);
		String mail = "Mail to " + u.email + ": Hello " + u.username + ", your new WorkPool password is " + u.password;
		log.add(mail);
		System.out.println(mail);
		return ok();
	}

	private Map<String, Object> changePassword(Req q) {
		User u = users.get(q.p("userid"));
		if (u == null || !q.p("oldpassword").equals(u.password))
			return code(-1);
		u.password = q.p("newpassword");
		return ok();
	}

	private Map<String, Object> viewProfile(Req q) {
		User u = users.get(q.p("userid"));
		if (u == null)
			return code(-1);
		long ownBooks = books.values().stream().filter(b -> b.owner.equals(u.id)).count();
		long done = chapters.values().stream().filter(c -> u.id.equals(c.completedBy)).count();
		return ok("result", List.of(obj("id", u.id, "firstname", u.first, "lastname", u.last, "username", u.username,
				"emailid", u.email, "image", url(q, u.image), "No of friend", "" + u.friends.size(),
				"No of book", "" + ownBooks, "No of chapter", "" + done)));
	}

	private Map<String, Object> pushNotification(Req q) {
		User u = users.get(q.p("userid"));
		if (u == null)
			return code(-1);
		u.deviceType = q.p("devicetype");
		u.deviceId = q.p("deviceid");
		log.add("Device " + u.deviceId + " (type " + u.deviceType + ") registered for user " + u.id);
		return ok();
	}

	private Map<String, Object> inAppPurchase(Req q) {
		return code(paid.contains(q.p("userid")) ? 0 : 1);
	}

	// ---- books

	private Map<String, Object> category(Req q) {
		List<Object> list = new ArrayList<>();
		for (String[] c : CATEGORIES)
			list.add(obj("id", c[0], "name", c[1]));
		return ok("result", list);
	}

	private Map<String, Object> createBook(Req q) {
		List<Object> add = jsonList(q.p("chapterjson"));
		User u = users.get(q.p("userid"));
		if (u == null || titleTaken(u.id, q.p("booktitle"), null))
			return code(-1);
		Book b = new Book();
		b.id = nextId();
		b.owner = u.id;
		b.title = q.p("booktitle");
		b.category = q.p("category");
		b.description = q.p("description");
		b.image = picture(q);
		books.put(b.id, b);
		addChapters(b, add);
		return ok("bookid", b.id);
	}

	private Map<String, Object> editBook(Req q) {
		List<Object> add = jsonList(q.p("chapterjson")), rename = jsonList(q.p("editchapterjson"));
		Book b = books.get(q.p("id"));
		if (b == null || titleTaken(b.owner, q.p("booktitle"), b.id))
			return code(-1);
		b.title = q.p("booktitle");
		b.category = q.p("category");
		b.description = q.p("description");
		if (!q.p("imagecontent").isEmpty())
			b.image = picture(q);
		for (Object o : rename) {
			Chapter c = chapters.get(text(((Map<?, ?>) o).get("chp_id")));
			if (c != null && c.book.equals(b.id))
				c.title = text(((Map<?, ?>) o).get("chp_title"));
		}
		addChapters(b, add);
		return ok();
	}

	private Map<String, Object> runningBook(Req q) {
		List<Object> list = new ArrayList<>();
		for (Book b : books.values()) {
			if (!b.owner.equals(q.p("userid")) || b.published)
				continue;
			List<Object> chs = new ArrayList<>();
			for (Chapter c : chaptersOf(b))
				chs.add(obj("chp_id", c.id, "chp_title", c.title));
			list.add(obj("id", b.id, "title", b.title, "authorname", author(b), "description", b.description,
					"CategoryId", b.category, "Category", categoryName(b.category), "image", url(q, b.image), "chapter", chs));
		}
		return ok("result", list);
	}

	/** Published books (of owner, when given) whose title holds search; one page, grouped by category. */
	private Map<String, Object> bookList(Req q, String owner) {
		String search = q.p("search").toLowerCase();
		List<Book> found = books.values().stream().filter(b -> b.published && (owner == null || b.owner.equals(owner))
				&& b.title.toLowerCase().contains(search)).toList();
		int rows = number(q.p("rowid"), found.size()), from = Math.max(0, number(q.p("pageno"), 0)) * rows;
		found = found.subList(Math.min(from, found.size()), Math.min(from + rows, found.size()));
		Map<String, List<Object>> byCategory = new LinkedHashMap<>();
		for (Book b : found)
			byCategory.computeIfAbsent(categoryName(b.category), k -> new ArrayList<>()).add(obj("id", b.id, "title", b.title,
					"authorname", author(b), "image", url(q, b.image), "visit", "" + b.visits, "rating", "0"));
		List<Object> groups = new ArrayList<>();
		byCategory.forEach((name, list) -> groups.add(obj("category_name", name, "result1", list)));
		return groups.isEmpty() ? code(-1) : ok("result", groups);
	}

	private Map<String, Object> bookDetail(Req q) {
		Book b = books.get(q.p("bookid"));
		if (b == null)
			return code(-1);
		if (b.published)
			b.visits++;
		List<Object> chs = new ArrayList<>();
		for (Chapter c : chaptersOf(b)) {
			boolean on = c.assignee != null; // duretion as the app writes it on the row it just assigned: "3days"
			chs.add(obj("chapter_id", c.id, "chapter_title", c.title, "complition", c.complition, "assigned", on ? "assigned" : "",
					"friendname", on ? users.get(c.assignee).username : "", "duretion", on ? c.duration + "days" : ""));
		}
		return ok("id", b.id, "title", b.title, "Author", author(b), "description", b.description, "image", url(q, b.image),
				"Category", categoryName(b.category), "visit", "" + b.visits, "rating", "0", "result", chs);
	}

	private Map<String, Object> publish(Req q) {
		Book b = books.get(q.p("id"));
		List<Chapter> chs = b == null ? List.of() : chaptersOf(b);
		if (chs.isEmpty() || !chs.stream().allMatch(c -> c.complition.equals("1")))
			return code(-1);
		b.published = true;
		return ok();
	}

	private Map<String, Object> deleteRunningBook(Req q) {
		Book b = books.remove(q.p("id"));
		if (b == null)
			return code(-1);
		chapters.values().removeIf(c -> c.book.equals(b.id));
		return ok();
	}

	private Map<String, Object> deleteRunningChapter(Req q) {
		return code(chapters.remove(q.p("id")) == null ? -1 : 0);
	}

	// ---- chapters and assignments

	private Map<String, Object> readChapter(Req q) {
		Chapter c = chapters.get(q.p("id"));
		if (c == null)
			return code(-1);
		return ok("result", List.of(obj("id", c.id, "chp_title", c.title, "content", c.content == null ? "" : c.content)));
	}

	private Map<String, Object> editChapter(Req q) {
		Chapter c = chapters.get(q.p("id"));
		if (c == null)
			return code(-1);
		if (words(q.p("content")) > 2500)
			return code(-3);
		c.content = q.p("content");
		if (!q.p("chp_title").isEmpty())
			c.title = q.p("chp_title");
		return ok();
	}

	private Map<String, Object> completeChapter(Req q) {
		Chapter c = chapters.get(q.p("id"));
		int n = c == null || c.content == null ? 0 : words(c.content);
		if (n == 0)
			return code(-1);
		if (n < 1000 || n > 2500)
			return code(n < 1000 ? -2 : -3);
		c.complition = q.p("complition");
		c.completedBy = c.complition.equals("2") && c.assignee != null ? c.assignee : books.get(c.book).owner;
		if (c.complition.equals("2"))
			c.assignee = null; // the assignment ends; the chapter stays among the assignee's suggestions
		return ok();
	}

	private Map<String, Object> assignDays(Req q) {
		List<Object> list = new ArrayList<>();
		for (String[] d : DAYS)
			list.add(obj("id", d[0], "days", d[1]));
		return ok("result", list);
	}

	/** assignid "1": to the user in friendid; otherwise to a random user other than the owner. */
	private Map<String, Object> assignChapter(Req q) {
		Chapter c = chapters.get(q.p("chpt_id"));
		if (c == null || c.assignee != null)
			return code(-1);
		String owner = books.get(c.book).owner, to = null;
		if (q.p("assignid").equals("1")) {
			if (users.containsKey(q.p("friendid")) && !q.p("friendid").equals(owner))
				to = q.p("friendid");
		} else {
			List<String> others = users.keySet().stream().filter(id -> !id.equals(owner)).toList();
			if (!others.isEmpty())
				to = others.get(random.nextInt(others.size()));
		}
		if (to == null)
			return code(-1);
		c.assignee = c.suggestedTo = to;
		c.duration = q.p("duretion");
		c.complition = "0"; // the app shows a freshly assigned chapter as open
		c.completedBy = null;
		return ok();
	}

	/** type "1" the assignee gives the chapter back, "2" the owner cancels: the same outcome. */
	private Map<String, Object> deleteAssignChapter(Req q) {
		Chapter c = chapters.get(q.p("id"));
		if (c == null || c.suggestedTo == null)
			return code(-1);
		c.assignee = c.suggestedTo = null;
		return ok();
	}

	private Map<String, Object> deleteAssignBook(Req q) {
		String user = q.p("userid");
		boolean any = false;
		for (Chapter c : chapters.values())
			if (c.book.equals(q.p("id")) && user.equals(c.suggestedTo)) {
				c.suggestedTo = null;
				if (user.equals(c.assignee))
					c.assignee = null;
				any = true;
			}
		return code(any ? 0 : -1);
	}

	private Map<String, Object> suggestedList(Req q) {
		List<Object> list = new ArrayList<>();
		for (Book b : books.values())
			if (chaptersOf(b).stream().anyMatch(c -> q.p("userid").equals(c.suggestedTo)))
				list.add(obj("id", b.id, "title", b.title, "category", categoryName(b.category), "Author", author(b),
						"description", b.description, "image", url(q, b.image)));
		return ok("result", list);
	}

	private Map<String, Object> suggestedBookDetail(Req q) {
		Book b = books.get(q.p("bookid"));
		if (b == null)
			return code(-1);
		List<Object> chs = new ArrayList<>();
		for (Chapter c : chaptersOf(b))
			if (q.p("userid").equals(c.suggestedTo))
				chs.add(obj("id", c.id, "chp_title", c.title, "complition", c.complition));
		return ok("title", b.title, "Author", author(b), "category", categoryName(b.category), "description", b.description,
				"image", url(q, b.image), "result", chs);
	}

	// ---- friends

	private Map<String, Object> viewFriends(Req q) {
		User u = users.get(q.p("id"));
		List<Object> list = new ArrayList<>();
		for (String id : u == null ? Set.<String>of() : u.friends) {
			User f = users.get(id);
			list.add(obj("id", f.id, "first_name", f.first, "last_name", f.last, "username", f.username, "image", url(q, f.image)));
		}
		return ok("result", list);
	}

	private Map<String, Object> searchFriends(Req q) {
		User u = users.get(q.p("id"));
		List<Object> list = new ArrayList<>();
		for (User o : users.values())
			if (o != u)
				list.add(obj("id", o.id, "username", o.username, "first_name", o.first, "last_name", o.last, "email", o.email,
						"full_image", url(q, o.image), "status", u != null && u.friends.contains(o.id) ? "3" : ""));
		return ok("result", list);
	}

	private Map<String, Object> friendRequestSend(Req q) {
		User u = users.get(q.p("Userid")), f = users.get(q.p("Friendid"));
		if (u == null || f == null || u == f || !u.friends.add(f.id))
			return code(-1);
		f.friends.add(u.id);
		return ok();
	}

	private Map<String, Object> deleteFriend(Req q) {
		User u = users.get(q.p("Userid")), f = users.get(q.p("Friendid"));
		if (u == null || f == null || !u.friends.remove(f.id))
			return code(-1);
		f.friends.remove(u.id);
		return ok();
	}

	// ---- helpers

	private String nextId() {
		return "" + ++lastId;
	}

	private User newUser(Req q) {
		User u = new User();
		u.id = nextId();
		u.first = q.p("firstname");
		u.last = q.p("lastname");
		u.username = q.p("username");
		u.email = q.p("emailid");
		users.put(u.id, u);
		return u;
	}

	private User byName(String name) {
		return users.values().stream().filter(u -> u.username.equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	private User byEmail(String email) {
		return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	private boolean titleTaken(String owner, String title, String exceptBook) {
		return books.values().stream().anyMatch(b -> b.owner.equals(owner) && !b.id.equals(exceptBook)
				&& b.title.trim().equalsIgnoreCase(title.trim()));
	}

	private void addChapters(Book b, List<Object> list) {
		for (Object o : list) {
			Chapter c = new Chapter();
			c.id = nextId();
			c.book = b.id;
			c.title = text(((Map<?, ?>) o).get("chp_title"));
			chapters.put(c.id, c);
		}
	}

	private List<Chapter> chaptersOf(Book b) {
		return chapters.values().stream().filter(c -> c.book.equals(b.id)).toList();
	}

	private String author(Book b) {
		return users.get(b.owner).username;
	}

	private static String categoryName(String id) {
		for (String[] c : CATEGORIES)
			if (c[0].equals(id))
				return c[1];
		return "";
	}

	/** Stores the Base64 picture of imagecontent; answers its path, or "" when there is none. */
	private String picture(Req q) {
		if (q.p("imagecontent").isEmpty())
			return "";
		String path = "/images/" + nextId() + "_" + q.p("imagename").replaceAll("[^A-Za-z0-9._-]", "_");
		images.put(path, Base64.getMimeDecoder().decode(q.p("imagecontent")));
		return path;
	}

	/** A stored picture path as a full URL on the host the request came to; other values as they are. */
	private static String url(Req q, String picture) {
		return picture.startsWith("/") ? "http://" + q.host + picture : picture;
	}

	/** Words of HTML content: tags and non-breaking spaces count as spaces. */
	static int words(String html) {
		String text = html.replaceAll("<[^>]*>", " ").replaceAll("&nbsp;|&#160;|\u00a0", " ").trim();
		return text.isEmpty() ? 0 : text.split("\\s+").length;
	}

	private static int number(String s, int otherwise) {
		try {
			int n = Integer.parseInt(s.trim());
			return n > 0 ? n : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String text(Object o) {
		return o == null ? "" : o.toString();
	}

	private static Map<String, Object> obj(Object... kv) {
		return with(new LinkedHashMap<>(), kv);
	}

	private static Map<String, Object> with(Map<String, Object> m, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> code(int code) {
		return obj("code", code);
	}

	private static Map<String, Object> ok(Object... kv) {
		return with(code(0), kv);
	}

	// ---- JSON

	static String json(Object v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof Map<?, ?> m) {
			m.forEach((k, x) -> b.append(b.length() == 0 ? "{" : ",").append(json(k.toString())).append(':').append(json(x)));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof Collection<?> c) {
			c.forEach(x -> b.append(b.length() == 0 ? "[" : ",").append(json(x)));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (v == null || v instanceof Number || v instanceof Boolean)
			return String.valueOf(v);
		b.append('"');
		for (char ch : v.toString().toCharArray()) {
			switch (ch) {
				case '"' -> b.append("\\\"");
				case '\\' -> b.append("\\\\");
				case '\n' -> b.append("\\n");
				case '\r' -> b.append("\\r");
				case '\t' -> b.append("\\t");
				default -> b.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
			}
		}
		return b.append('"').toString();
	}

	/** A JSON array of objects given as text ("" is an empty one); IllegalArgumentException otherwise. */
	static List<Object> jsonList(String s) {
		if (s.isBlank())
			return List.of();
		JsonReader r = new JsonReader(s);
		Object v = r.value();
		if (!(v instanceof List<?> l) || r.peek() != 0 || !l.stream().allMatch(o -> o instanceof Map))
			throw new IllegalArgumentException("not a JSON array of objects: " + s);
		@SuppressWarnings("unchecked") List<Object> list = (List<Object>) v;
		return list;
	}

	private static final class JsonReader {
		private final String s;
		private int i;

		JsonReader(String s) {
			this.s = s;
		}

		/** The next non-blank character, not consumed; 0 at the end. */
		char peek() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
			return i < s.length() ? s.charAt(i) : 0;
		}

		/** Consumes c when it comes next. */
		boolean skip(char c) {
			if (peek() != c)
				return false;
			i++;
			return true;
		}

		void expect(char c) {
			if (!skip(c))
				throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i + " in " + s);
		}

		Object value() {
			char c = peek();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				if (peek() == '}') {
					i++;
					return m;
				}
				do {
					String key = string();
					expect(':');
					m.put(key, value());
				} while (skip(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				if (peek() == ']') {
					i++;
					return list;
				}
				do
					list.add(value());
				while (skip(','));
				expect(']');
				return list;
			}
			if (c == '"')
				return string();
			int start = i;
			while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			return switch (word) {
				case "true" -> true;
				case "false" -> false;
				case "null" -> null;
				default -> word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
			};
		}

		String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (i < s.length() && s.charAt(i) != '"') {
				char ch = s.charAt(i++);
				if (ch == '\\' && i < s.length()) {
					char e = s.charAt(i++);
					switch (e) {
						case 'n' -> b.append('\n');
						case 't' -> b.append('\t');
						case 'r' -> b.append('\r');
						case 'b' -> b.append('\b');
						case 'f' -> b.append('\f');
						case 'u' -> {
							b.append((char) Integer.parseInt(s.substring(i, Math.min(i + 4, s.length())), 16));
							i += 4;
						}
						default -> b.append(e);
					}
				} else
					b.append(ch);
			}
			expect('"');
			return b.toString();
		}
	}
}
