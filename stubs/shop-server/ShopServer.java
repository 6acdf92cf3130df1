// Stand-in for the shop's REST server (StaticVariables.BASE_URL_DEV), which can't be had: a small working
// server, plain JDK, that answers the app's calls from the catalog and the user state in its data folder.
// Start: java stubs/shop-server/ShopServer.java [port, default 8089] [data folder, default stubs/shop-server/data]

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The shop server. Endpoints (a doubled slash such as "//shopRefresh" is taken as one):
 * GET shopRefresh, getDynamicPacks (type, email), getDynamicOverlays, getMoreResults (id),
 * profile (id); POST getTopTrending, updateProfile (id), coinUpdate, register, returningUser, lowMemory, checkUpdatesPaid;
 * GET packs/&lt;packId&gt; (type=samplePack or finalPack) and images/&lt;name&gt;.
 * <p>
 * The catalog is {@code <data>/catalog.json}; pack zips are built from the folders {@code <data>/packs/<packId>/}
 * (paths relative to the app's files folder); images are {@code <data>/images/}. The users, their coins,
 * transactions and unlocked packs are kept in memory and written to {@code <data>/state.json} after each change.
 * It reads requests itself on a ServerSocket, as com.sun.net.httpserver takes "//name" for a host name.
 */
public class ShopServer {

	private final int port;
	private final Path data;
	private final Map<String, Object> catalog;
	private final Map<String, Object> state;

	/** JSON keys whose values are image paths, sent as absolute URLs. */
	private static final List<String> IMAGE_KEYS = Arrays.asList("icon", "cover", "thumbnailUrl", "resultUrl");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/shop-server/data");
		new ShopServer(port, data).serve();
	}

	@SuppressWarnings("unchecked")
	ShopServer(int port, Path data) throws IOException {
		this.port = port;
		this.data = data;
		catalog = (Map<String, Object>) Json.parse(read(data.resolve("catalog.json")));
		Path saved = data.resolve("state.json");
		state = Files.exists(saved) ? (Map<String, Object>) Json.parse(read(saved)) : new LinkedHashMap<>();
		state.putIfAbsent("users", new LinkedHashMap<String, Object>());
		state.putIfAbsent("lowMemoryReports", new ArrayList<Object>());
	}

	void serve() throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		ExecutorService workers = Executors.newCachedThreadPool();
		System.out.println("Shop server on http://127.0.0.1:" + port + "/ with data " + data.toAbsolutePath());
		while (true) {
			Socket socket = server.accept();
			workers.execute(() -> handle(socket));
		}
	}

	/** A reply: status, content type, body and extra headers. */
	static class Reply {
		int status;
		String type;
		byte[] body;
		Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty())
				return;
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String target = parts.length > 1 ? parts[1] : "/";
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0)
					headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
			byte[] body = readBody(in, headers);
			Reply reply;
			try {
				reply = route(target, headers, new String(body, StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Reply(500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
			}
			System.out.println(method + " " + target + " -> " + reply.status);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\n");
			head.append("Content-Type: ").append(reply.type).append("\r\n");
			head.append("Content-Length: ").append(reply.body.length).append("\r\n");
			head.append("Connection: close\r\n");
			for (Map.Entry<String, String> e : reply.headers.entrySet())
				head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			head.append("\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!method.equals("HEAD"))
				out.write(reply.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			System.out.println("Connection error: " + e);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (headers.getOrDefault("transfer-encoding", "").contains("chunked")) {
			for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
					size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
				body.write(in.readNBytes(size));
				readLine(in);
			}
			for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in))
				;
		} else if (headers.containsKey("content-length")) {
			body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
		}
		return body.toByteArray();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	// ---------------------------------------------------------------- routes

	private Reply route(String target, Map<String, String> headers, String body) throws IOException {
		int q = target.indexOf('?');
		String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
		Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
		String base = "http://" + headers.getOrDefault("host", "127.0.0.1:" + port) + "/";
		if (path.startsWith("/packs/"))
			return packZip(path.substring("/packs/".length()), "samplePack".equals(query.get("type")));
		if (path.startsWith("/images/"))
			return image(path.substring("/images/".length()));
		Object answer;
		synchronized (this) {
			switch (path) {
			case "/shopRefresh":
				answer = map("entities", absolute(catalog.get("packs"), base));
				break;
			case "/getDynamicPacks":
				answer = map("dynamicPackList", dynamicPacks(query.get("type"), query.get("email"), base));
				break;
			case "/getDynamicOverlays":
				answer = map("dynamicOverlayList", absolute(catalog.get("dynamicOverlays"), base));
				break;
			case "/getTopTrending":
				answer = map("entities", trending(asMap(Json.parse(body))));
				break;
			case "/getMoreResults":
				answer = map("resultDetails", moreResults(query.get("id"), base));
				break;
			case "/profile":
				answer = profile(query.get("id"));
				break;
			case "/updateProfile":
				answer = updateProfile(query.get("id"), asMap(Json.parse(body)));
				break;
			case "/coinUpdate":
				answer = coinUpdate(asMap(Json.parse(body)));
				break;
			case "/register":
				answer = register(asMap(Json.parse(body)));
				break;
			case "/returningUser":
				answer = returningUser(asMap(Json.parse(body)));
				break;
			case "/lowMemory":
				Map<String, Object> report = asMap(Json.parse(body));
				report.put("time", System.currentTimeMillis());
				list(state, "lowMemoryReports").add(report);
				save();
				answer = status("200", "Reported");
				break;
			case "/checkUpdatesPaid":
				Map<String, Object> update = status("200", "OK");
				update.put("latestVersionCode", catalog.get("latestVersionCode"));
				answer = update;
				break;
			default:
				return new Reply(404, "application/json", Json.write(status("404", "No such path: " + path)).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new Reply(200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** The dynamic packs of a type (Camera, Stickers or Quotes); a priced pack is locked until the user buys it. */
	private List<Object> dynamicPacks(String type, String email, String base) {
		Map<String, Object> user = user(email);
		List<Object> packs = new ArrayList<>();
		for (Map.Entry<String, Object> e : asMap(catalog.get("dynamicPacks")).entrySet()) {
			if (!e.getKey().equalsIgnoreCase(type))
				continue;
			for (Object o : (List<?>) absolute(e.getValue(), base)) {
				Map<String, Object> pack = asMap(o);
				boolean free = "0".equals(pack.get("price"));
				pack.put("isLocked", free || list(user, "unlockedPacks").contains(pack.get("packId")) ? 0 : 1);
				packs.add(pack);
			}
		}
		save();
		return packs;
	}

	/** The catalog's trending entities of the types that the request lists; none for a request without types. */
	private List<Object> trending(Map<String, Object> request) {
		List<String> types = new ArrayList<>();
		if (request.get("entities") instanceof List)
			for (Object o : (List<?>) request.get("entities"))
				types.add(String.valueOf(asMap(o).get("type")).toLowerCase(Locale.ROOT));
		List<Object> entities = new ArrayList<>();
		for (Object o : (List<?>) catalog.get("trending"))
			if (types.contains(String.valueOf(asMap(o).get("type")).toLowerCase(Locale.ROOT)))
				entities.add(o);
		return entities;
	}

	/** A shop pack's own results followed by the catalog's extra results; none for an unknown pack. */
	private List<Object> moreResults(String packId, String base) {
		Map<String, Object> pack = shopPack(packId);
		List<Object> results = new ArrayList<>();
		if (pack != null) {
			results.addAll((List<?>) absolute(pack.get("results"), base));
			results.addAll((List<?>) absolute(catalog.get("moreResults"), base));
		}
		return results;
	}

	/** "202" = failure (no id); an unknown e-mail is created. */
	private Map<String, Object> profile(String email) {
		if (email == null || email.isEmpty())
			return status("202", "No user id");
		Map<String, Object> reply = status("200", "OK");
		reply.put("profile", profileOf(user(email)));
		save();
		return reply;
	}

	/**
	 * A coin transaction with an item name (videoAd, facebook, instagram, a SKU...) adds its coins; a pack
	 * transaction takes the pack's price and unlocks the pack for the user. "202" = failure: no id, an
	 * unknown pack or a balance too low (then nothing changes).
	 */
	private Map<String, Object> updateProfile(String email, Map<String, Object> request) {
		if (email == null || email.isEmpty())
			return status("202", "No user id");
		Map<String, Object> user = user(email);
		Map<String, Object> coinTransaction = asMap(request.get("coinTransaction"));
		Map<String, Object> packTransaction = asMap(request.get("packTransaction"));
		Object itemName = coinTransaction.get("itemName");
		long added = itemName != null && !itemName.toString().isEmpty() ? Math.max(0, number(coinTransaction.get("numCoins"))) : 0;
		long balance = number(user.get("coinBalance")) + added;
		long now = System.currentTimeMillis();
		if (packTransaction.get("packId") != null) {
			String packId = packTransaction.get("packId").toString();
			String price = priceOf(packId);
			if (price == null)
				return status("202", "Unknown pack " + packId);
			List<Object> unlocked = list(user, "unlockedPacks");
			long cost = unlocked.contains(packId) ? 0 : number(price);
			if (balance < cost)
				return status("202", "Balance too low: " + balance + " coins, the pack costs " + cost);
			balance -= cost;
			if (!unlocked.contains(packId))
				unlocked.add(packId);
			Map<String, Object> record = new LinkedHashMap<>(packTransaction);
			record.put("price", cost);
			record.put("time", now);
			list(user, "packTransactions").add(record);
		}
		if (added > 0) {
			Map<String, Object> record = new LinkedHashMap<>(coinTransaction);
			record.put("time", now);
			list(user, "coinTransactions").add(record);
		}
		user.put("coinBalance", balance);
		save();
		Map<String, Object> reply = status("200", "Your balance is now " + balance + " coins");
		reply.put("profile", profileOf(user));
		return reply;
	}

	/** Coins bought: "202" = success, the descriptor is the new balance. */
	private Map<String, Object> coinUpdate(Map<String, Object> request) {
		Object email = request.get("email");
		long coins = number(request.get("price"));
		if (coins <= 0 && request.get("itemName") != null)
			coins = number(request.get("itemName").toString().replaceAll("^(\\d*).*$", "$1"));
		if (email == null || email.toString().isEmpty() || coins <= 0)
			return status("400", "No e-mail or no coins");
		Map<String, Object> user = user(email.toString());
		long balance = number(user.get("coinBalance")) + coins;
		user.put("coinBalance", balance);
		Map<String, Object> record = new LinkedHashMap<>(request);
		record.put("numCoins", coins);
		record.put("time", System.currentTimeMillis());
		list(user, "coinTransactions").add(record);
		save();
		Map<String, Object> reply = status("202", coins + " coins added");
		reply.put("descriptor", Long.toString(balance));
		return reply;
	}

	/** "201" = registered. */
	private Map<String, Object> register(Map<String, Object> request) {
		Object email = request.get("email");
		if (email == null || email.toString().isEmpty())
			return status("400", "No e-mail");
		Map<String, Object> user = user(email.toString());
		user.put("registered", true);
		Map<String, Object> details = new LinkedHashMap<>(request);
		details.put("time", System.currentTimeMillis());
		user.put("registration", details);
		save();
		return status("201", "registered");
	}

	private Map<String, Object> returningUser(Map<String, Object> request) {
		Object email = request.get("email");
		Map<String, Object> user = user(email == null ? null : email.toString());
		user.put("returningVisits", number(user.get("returningVisits")) + 1);
		Map<String, Object> visit = new LinkedHashMap<>(request);
		visit.put("time", System.currentTimeMillis());
		user.put("lastReturn", visit);
		save();
		return status("200", "Welcome back");
	}

	/** The zip of a pack folder; the sample of a priced pack installs locked. */
	private Reply packZip(String packId, boolean sample) throws IOException {
		Path folder = data.resolve("packs").resolve(packId);
		if (!packId.matches("[A-Za-z0-9_]+") || !Files.isDirectory(folder))
			return new Reply(404, "text/plain", ("No pack " + packId).getBytes(StandardCharsets.UTF_8));
		boolean locked;
		synchronized (this) {
			locked = sample && number(priceOf(packId)) > 0;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
			for (Path p : walk.sorted().collect(Collectors.toList())) {
				if (p.equals(folder))
					continue;
				String name = folder.relativize(p).toString().replace('\\', '/');
				if (Files.isDirectory(p)) {
					zip.putNextEntry(new ZipEntry(name + "/"));
				} else {
					byte[] content = Files.readAllBytes(p);
					if (locked && name.endsWith(".xml"))
						content = new String(content, StandardCharsets.UTF_8)
								.replace("<is_locked>false</is_locked>", "<is_locked>true</is_locked>")
								.getBytes(StandardCharsets.UTF_8);
					zip.putNextEntry(new ZipEntry(name));
					zip.write(content);
				}
				zip.closeEntry();
			}
		}
		Reply reply = new Reply(200, "application/zip", bytes.toByteArray());
		reply.headers.put("FileName", packId + ".zip");
		reply.headers.put("FileSize", Integer.toString(reply.body.length));
		return reply;
	}

	private Reply image(String name) throws IOException {
		Path file = data.resolve("images").resolve(name);
		if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(file))
			return new Reply(404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		return new Reply(200, type, Files.readAllBytes(file));
	}

	// ---------------------------------------------------------------- state

	/** The user of an e-mail ("none" when missing), created with the catalog's starting coins when unknown. */
	private Map<String, Object> user(String email) {
		String key = email == null || email.trim().isEmpty() ? "none" : email.trim();
		Map<String, Object> users = asMap(state.get("users"));
		Map<String, Object> user = asMap(users.get(key));
		if (!users.containsKey(key)) {
			user.put("email", key);
			user.put("coinBalance", number(catalog.get("newUserCoins")));
			user.put("registered", false);
			users.put(key, user);
		}
		return user;
	}

	private static Map<String, Object> profileOf(Map<String, Object> user) {
		Map<String, Object> profile = new LinkedHashMap<>();
		profile.put("email", user.get("email"));
		profile.put("coinBalance", user.get("coinBalance"));
		profile.put("registered", user.get("registered"));
		profile.put("unlockedPacks", list(user, "unlockedPacks"));
		return profile;
	}

	/** The price of a shop pack or a dynamic pack, or null for an unknown id. */
	private String priceOf(String packId) {
		Map<String, Object> pack = shopPack(packId);
		if (pack != null)
			return pack.get("price").toString();
		for (Object packs : asMap(catalog.get("dynamicPacks")).values())
			for (Object o : (List<?>) packs)
				if (asMap(o).get("packId").equals(packId))
					return asMap(o).get("price").toString();
		return null;
	}

	private Map<String, Object> shopPack(String packId) {
		for (Object o : (List<?>) catalog.get("packs"))
			if (asMap(o).get("packId").equals(packId))
				return asMap(o);
		return null;
	}

	private void save() {
		try {
			Path tmp = data.resolve("state.json.tmp");
			Files.write(tmp, Json.write(state).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp, data.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			System.out.println("Could not save the state: " + e);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** A deep copy of a JSON value with the image paths made absolute against base. */
	private static Object absolute(Object value, String base) {
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : asMap(value).entrySet()) {
				Object v = e.getValue();
				if (IMAGE_KEYS.contains(e.getKey()) && v instanceof String && !((String) v).startsWith("http"))
					v = base + v;
				copy.put(e.getKey(), absolute(v, base));
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<>();
			for (Object o : (List<?>) value)
				copy.add(absolute(o, base));
			return copy;
		}
		return value;
	}

	private static Map<String, Object> status(String code, String message) {
		Map<String, Object> m = map("statusCode", code);
		m.put("message", message);
		return m;
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(key, value);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> owner, String key) {
		if (!(owner.get(key) instanceof List))
			owner.put(key, new ArrayList<Object>());
		return (List<Object>) owner.get(key);
	}

	/** A number from a JSON number or a decimal string; 0 otherwise. */
	private static long number(Object o) {
		if (o instanceof Number)
			return ((Number) o).longValue();
		try {
			return o == null ? 0 : (long) Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String read(Path p) throws IOException {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	/** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double) and writer. */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		/** The value of a JSON text; null for an empty text. */
		static Object parse(String text) {
			if (text == null || text.trim().isEmpty())
				return null;
			Json j = new Json(text);
			Object v = j.value();
			j.space();
			if (j.i < j.s.length())
				throw new IllegalArgumentException("Text after the JSON value at " + j.i);
			return v;
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private Object value() {
			space();
			if (i >= s.length())
				throw new IllegalArgumentException("Unexpected end of JSON");
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				space();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					space();
					String key = string();
					space();
					expect(':');
					m.put(key, value());
					space();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != '}')
					throw new IllegalArgumentException("Expected } at " + (i - 1));
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				space();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					space();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != ']')
					throw new IllegalArgumentException("Expected ] at " + (i - 1));
				return l;
			}
			if (c == '"')
				return string();
			for (String word : new String[] { "true", "false", "null" })
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String n = s.substring(start, i);
			if (n.isEmpty())
				throw new IllegalArgumentException("Unexpected character at " + start);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private void expect(char c) {
			if (i >= s.length() || s.charAt(i) != c)
				throw new IllegalArgumentException("Expected " + c + " at " + i);
			i++;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(c);
				}
			}
			return b.toString();
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		private static void write(Object v, StringBuilder b) {
			if (v instanceof Map) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(sep);
					write(e.getKey().toString(), b);
					b.append(':');
					write(e.getValue(), b);
					sep = ",";
				}
				b.append('}');
			} else if (v instanceof Collection) {
				b.append('[');
				String sep = "";
				for (Object o : (Collection<?>) v) {
					b.append(sep);
					write(o, b);
					sep = ",";
				}
				b.append(']');
			} else if (v instanceof String) {
				b.append('"');
				for (char c : ((String) v).toCharArray()) {
					if (c == '"' || c == '\\')
						b.append('\\').append(c);
					else if (c < 0x20)
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
				}
				b.append('"');
			} else {
				b.append(v);
			}
		}
	}
}
