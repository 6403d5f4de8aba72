/*
 * StandInServer: the STAND-IN for the i-Citizen servers (the entry server, the game server, the web hosts
 * and the outside billing service). It is not part of the MIDlet and no real server's code or data: it is
 * written from the client's own protocol (transport gaps W1-W7, PacketFactory's request types, the section
 * pairing in GameView.dispatchSections and each section class's reader), for local runs and the job tests.
 *
 * Plain JDK 17, one file, no dependency. Start from the repository root:
 *     java -Djdk.net.hosts.file=stubs/hosts stubs/server/StandInServer.java
 * System properties: standin.httpPort (80), standin.tcpPort (9000), standin.dir (stubs/server: the seed file
 * standin-data.txt and the private key standin-rsa.key), standin.smsActivation (false: new accounts must be
 * activated by SMS first when true). Everything listens on 127.0.0.1 only and keeps its state in memory.
 * Both ports answer HTTP and the raw game frame (a frame starts with byte 0, an HTTP request never does), so
 * one game address serves connection type 0 (HTTP POST) and type 2 (socket).
 * Tests may also call StandInServer.start(..)/stop(), setPaid(..) and deliverSms(..) in-process; over HTTP the
 * same hooks are /standin/paid?ref=..  and /standin/sms?to=..&text=..  (only tests use them).
 */

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

public final class StandInServer {

	// ---- section ids (GameView.dispatchSections) and the class each one builds ----
	static final int LIST_PACKET = -2102, CARRIERS = -2101, STRING_LIST = -2100, FILE_LIST = -2099, CATALOG = -2096,
			CONTENT_DETAILS = -2092, SEARCH_OPTIONS = -2090, PROFILE_RECORD = -2089, STRING_PAIR = -2088, BINARY_PACKET = -2087,
			LEVEL_DATA = -2085, DATA_PACK = -2083, ITEMS = -2081, RESOURCE_LIST = -2078, SECTION_EVENT = -2074,
			GAME_DEFINITION = -2073, ENTITY_CHUNK = -2069, SERVICES = -2068, CONNECT_INFO = -2067, BANNER_LIST = -2064,
			POSITION = -2063, STATUS_EVENT = -2062, TILE_MAP = -2061, ITEM_LIST_PACKET = -2059, GAME_DATA = -2058,
			DATA_EVENT = -2054, BYTE_RECORD = -2051, TEXT_EVENT = -11, HANDSETS = -10, CONNECTION_EVENT = -8,
			RESOURCE_ENTRY = -7, SAVED_RECORD = -6, FILE_INFO = -5, ENTRY_LIST_PACKET = -4, LIST_UPDATE = -2,
			ENTRY_LIST_EVENT = -1, LOBBIES = 0x400, LIST_EVENT = 0xC00, STATUS_PACKET = 0xC02, ROUND_RESULT = 0xC03,
			INFO_RECORD = 0xC04, SERVER_INFO3 = 0xC05, RECORD_HEADER = 0xC06, RESPONSE = 0x1800;

	static final SecureRandom RANDOM = new SecureRandom();
	static volatile StandInServer current;

	final int httpPort, tcpPort;
	final File dir;
	final List<ServerSocket> sockets = new ArrayList<>();
	final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
	final Seed seed;
	final BigInteger rsaN, rsaD;
	final World world;

	public static void main(String[] args) throws Exception {
		StandInServer s = start(Integer.getInteger("standin.httpPort", 80), Integer.getInteger("standin.tcpPort", 9000),
				new File(System.getProperty("standin.dir", "stubs/server")));
		log("stand-in listening on 127.0.0.1: http " + s.httpPort + ", game tcp " + s.tcpPort);
		Thread.currentThread().join();
	}

	public static synchronized StandInServer start(int httpPort, int tcpPort, File dir) throws IOException {
		if (current != null) current.stop();
		current = new StandInServer(httpPort, tcpPort, dir);
		return current;
	}

	StandInServer(int httpPort, int tcpPort, File dir) throws IOException {
		this.dir = dir;
		this.seed = new Seed(new File(dir, "standin-data.txt"));
		Properties key = new Properties();
		try (Reader r = new FileReader(new File(dir, "standin-rsa.key"))) { key.load(r); }
		rsaN = new BigInteger(key.getProperty("n"), 16);
		rsaD = new BigInteger(key.getProperty("d"), 16);
		world = new World(seed, Boolean.getBoolean("standin.smsActivation"));
		this.httpPort = listen(httpPort);
		this.tcpPort = listen(tcpPort);
	}

	private int listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		sockets.add(ss);
		pool.execute(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					if (!ss.isClosed()) log("accept: " + e);
				}
			}
		});
		return ss.getLocalPort();
	}

	public synchronized void stop() {
		for (ServerSocket ss : sockets) try { ss.close(); } catch (IOException e) { }
		pool.shutdownNow();
		if (current == this) current = null;
	}

	/** Test hook: the outside billing service reports the purchase with this reference as paid. */
	public static void setPaid(String ref) { current.world.paid(ref); }

	/** Test hook: an SMS reaches the stand-in's number (account activation). */
	public static boolean deliverSms(String to, String text) { return current.world.sms(to, text); }

	public World world() { return world; }

	static void log(String s) { System.out.println("[standin] " + s); }

	// ================================================================= connections
	private void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = new BufferedOutputStream(sock.getOutputStream());
			in.mark(1);
			int first = in.read();
			if (first < 0) return;
			in.reset();
			if (first == 0) {
				byte[] head = readN(in, 6);
				int len = ((head[2] & 255) << 24) | ((head[3] & 255) << 16) | ((head[4] & 255) << 8) | (head[5] & 255);
				if (len < 23 || len > (4 << 20)) return;
				byte[] frame = new byte[len];
				System.arraycopy(head, 0, frame, 0, 6);
				System.arraycopy(readN(in, len - 6), 0, frame, 6, len - 6);
				out.write(game(frame, "tcp", hostOf(sock, null)));
			} else {
				http(Http.read(in), out, sock);
			}
			out.flush();
		} catch (Exception e) {
			log("connection: " + e);
		}
	}

	static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(b, off, n - off);
			if (r < 0) throw new EOFException();
			off += r;
		}
		return b;
	}

	static String hostOf(Socket s, Http h) {
		String host = h == null ? null : h.headers.get("host");
		if (host == null || host.isEmpty()) return "127.0.0.1";
		int c = host.lastIndexOf(':');
		return c > 0 && host.indexOf(']') < c ? host.substring(0, c) : host;
	}

	/** A parsed HTTP/1.x request. */
	static final class Http {
		String method, path, query = "";
		final Map<String, String> headers = new HashMap<>();
		byte[] body = new byte[0];

		static Http read(InputStream in) throws IOException {
			Http h = new Http();
			String line = readLine(in);
			String[] p = line.split(" ");
			if (p.length < 2) throw new IOException("bad request line: " + line);
			h.method = p[0].toUpperCase(Locale.ROOT);
			String target = p[1];
			if (target.startsWith("http://")) target = target.substring(target.indexOf('/', 7) < 0 ? target.length() : target.indexOf('/', 7));
			int q = target.indexOf('?');
			h.path = q < 0 ? target : target.substring(0, q);
			if (q >= 0) h.query = target.substring(q + 1);
			if (h.path.isEmpty()) h.path = "/";
			while (!(line = readLine(in)).isEmpty()) {
				int c = line.indexOf(':');
				if (c > 0) h.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
			}
			String len = h.headers.get("content-length");
			if (len != null) {
				h.body = readN(in, Integer.parseInt(len.trim()));
			} else if ("chunked".equalsIgnoreCase(h.headers.get("transfer-encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				int n;
				while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
					b.write(readN(in, n));
					readLine(in);
				}
				while (!readLine(in).isEmpty()) { }
				h.body = b.toByteArray();
			}
			return h;
		}

		static String readLine(InputStream in) throws IOException {
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = in.read()) != -1 && c != '\n') if (c != '\r') sb.append((char) c);
			if (c == -1 && sb.length() == 0) throw new EOFException();
			return sb.toString();
		}

		String param(String name) {
			for (String kv : query.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0 && kv.substring(0, e).equals(name)) return URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8);
			}
			return null;
		}
	}

	static void reply(OutputStream out, int code, String type, byte[] body, boolean head) throws IOException {
		String status = code == 200 ? "OK" : code == 404 ? "Not Found" : code == 400 ? "Bad Request" : "Error";
		out.write(("HTTP/1.1 " + code + " " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\nCache-Control: no-cache\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		if (!head) out.write(body);
	}

	static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

	// ================================================================= HTTP routes
	private void http(Http h, OutputStream out, Socket sock) throws IOException {
		String host = hostOf(sock, h);
		String path = h.path;
		boolean head = h.method.equals("HEAD");
		log(h.method + " " + host + path + (h.query.isEmpty() ? "" : "?" + h.query));
		if (h.body.length >= 23 && h.body[0] == 0 && h.body[1] == 0 && h.method.equals("POST")
				&& !String.valueOf(h.headers.get("content-type")).startsWith("multipart/")) {
			reply(out, 200, "application/octet-stream", game(h.body, "http", host), false);
			return;
		}
		Web.Page page;
		synchronized (world) {
			page = Web.route(this, h, host);
		}
		if (page == null) reply(out, 404, "text/plain", utf8("not found: " + path), head);
		else reply(out, 200, page.type, page.body, head);
	}

	/** The entry/game addresses this host name gives the client (HTTP; and TCP-PACKET; lines, lobby urls). */
	String httpAddress(String host) { return host + (httpPort == 80 ? "" : ":" + httpPort) + "/gw"; }
	String tcpAddress(String host) { return host + ":" + tcpPort; }
	String webBase(String host) { return "http://" + host + (httpPort == 80 ? "" : ":" + httpPort); }

	// ================================================================= the game frame
	/** Parses one request frame (W3), answers each packet, and returns the reply frame (W5). */
	byte[] game(byte[] f, String transport, String host) {
		Reply r;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(f));
			in.readByte();
			in.readByte();
			int total = in.readInt();
			int count = in.readShort() & 0xFFFF;
			int a = in.readInt(), b = in.readInt();
			byte sum = in.readByte();
			int h = total + count + a + b;
			if ((byte) (h + (h >> 24) + (h >> 16) + (h >> 8)) != sum) log("frame header checksum mismatch (ignored)");
			int[] off = new int[count + 1], type = new int[count + 1];
			for (int i = 0; i <= count; i++) {
				off[i] = in.readInt();
				type[i] = in.readShort() & 0xFFFF;
			}
			int base = 17 + 6 * (count + 1);
			r = new Reply(a, b);
			synchronized (world) {
				Session session = world.session(a, b);
				for (int i = 0; i < count; i++) {
					int from = base + off[i], to = base + (i + 1 < count ? off[i + 1] : off[count]);
					byte[] payload = Arrays.copyOfRange(f, from, Math.min(Math.max(to, from), f.length));
					Req q = new Req(type[i], payload, transport, host, session);
					log("<- " + transport + " type " + type[i] + " (" + payload.length + " bytes)" + (session != null ? " user " + session.user.login : ""));
					try {
						Game.handle(this, q, r);
					} catch (Exception e) {
						log("request " + type[i] + " failed: " + e);
						e.printStackTrace(System.out);
						r.response(type[i], 2, "The server could not process the request.");
					}
					session = q.session;
				}
				if (session != null) session.drain(r);
			}
		} catch (IOException e) {
			log("bad frame: " + e);
			r = new Reply(0, 0);
		}
		return r.frame();
	}

	/** One request packet: its type and payload, the session its frame named, and where it came in. */
	static final class Req {
		final int type;
		final DataInputStream in;
		final String transport, host;
		Session session;

		Req(int type, byte[] payload, String transport, String host, Session session) {
			this.type = type;
			this.in = new DataInputStream(new ByteArrayInputStream(payload));
			this.transport = transport;
			this.host = host;
			this.session = session;
		}

		int i() throws IOException { return in.readInt(); }
		int s() throws IOException { return in.readShort(); }
		int b() throws IOException { return in.readByte(); }
		long l() throws IOException { return in.readLong(); }
		String u() throws IOException { return in.readUTF(); }
		byte[] data() throws IOException { return readN(in, in.readUnsignedShort()); }
		int[] ints() throws IOException {
			int[] v = new int[in.readUnsignedShort()];
			for (int k = 0; k < v.length; k++) v[k] = in.readInt();
			return v;
		}
	}

	/** Writes section bodies; every method writes what the client's reader reads. */
	static final class Out {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream d = new DataOutputStream(bytes);

		Out i(int v) { try { d.writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out s(int v) { try { d.writeShort(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out b(int v) { try { d.writeByte(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out l(long v) { try { d.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out u(String v) { try { d.writeUTF(v == null ? "" : v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		Out raw(byte[] v) { try { d.write(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		byte[] get() { return bytes.toByteArray(); }
	}

	/** The reply frame: sections in order, framed as GameView.parsePacket reads them. */
	static final class Reply {
		final int p1, p2;
		final List<int[]> ids = new ArrayList<>();
		final List<byte[]> bodies = new ArrayList<>();

		Reply(int p1, int p2) { this.p1 = p1; this.p2 = p2; }

		void add(int section, Out body) {
			ids.add(new int[] { (short) section });
			bodies.add(body.get());
		}

		/** ResponseEvent: short code (the request type), byte status (0 = ok), int (unused), UTF message. */
		void response(int code, int status, String message) {
			add(RESPONSE, new Out().s(code).b(status).i(0).u(message));
		}

		byte[] frame() {
			int n = bodies.size(), payload = 0;
			for (byte[] b : bodies) payload += b.length;
			int total = 17 + 6 * (n + 1) + payload;
			Out o = new Out().b(0).b(0).i(total).s(n).i(p1).i(p2);
			int s = total + n + p1 + p2;
			s += (s >> 24) + (s >> 16) + (s >> 8);
			o.b(s);
			int offset = 0, check = 0;
			for (int k = 0; k < n; k++) {
				o.i(offset).s(ids.get(k)[0]);
				check += ids.get(k)[0] + offset;
				offset += bodies.get(k).length;
			}
			check += offset;
			o.i(offset).s((check >> 16) + check);
			for (byte[] b : bodies) o.raw(b);
			return o.get();
		}
	}

	// ================================================================= crypto
	/** RSA-decrypts the client's 128-byte key block (LoginScreen.buildRandomizedPayload) and returns its 56-byte key, or null. */
	byte[] openKeyBlock(byte[] block) {
		if (block.length != 128) return null;
		byte[] m = new BigInteger(1, block).modPow(rsaD, rsaN).toByteArray();
		byte[] full = new byte[128];
		int n = Math.min(m.length, 128);
		System.arraycopy(m, m.length - n, full, 128 - n, n);
		byte[] k1 = Arrays.copyOfRange(full, 4, 60), k2 = Arrays.copyOfRange(full, 60, 116);
		return Arrays.equals(k1, k2) ? k1 : null;
	}

	/** The symmetric cipher of the client's Cipher class: RC4 from its key's fresh state, from the JDK ("ARCFOUR"). */
	static byte[] rc4(byte[] key, byte[] data) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("ARCFOUR");
			c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "ARCFOUR"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	// ================================================================= seed data
	/** The seed file: one record a line, fields split by '|', the first field names the kind; '#' starts a comment. */
	static final class Seed {
		final Map<String, List<String[]>> kinds = new LinkedHashMap<>();

		Seed(File f) throws IOException {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				line = line.strip();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] p = line.split("\\|", -1);
				for (int k = 0; k < p.length; k++) p[k] = p[k].strip().replace("\\n", "\n");
				kinds.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p);
			}
		}

		List<String[]> all(String kind) { return kinds.getOrDefault(kind, List.of()); }

		String text(String name, String def) {
			for (String[] p : all("text")) if (p[1].equals(name)) return p[2];
			return def;
		}
	}

	static int num(String s) { return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim()); }
}

// ===================================================================== state
/** A player account. */
final class User {
	final int id;
	String login, password, nick, email = "", phone = "", dob = "", firstName = "", lastName = "", disclosure = "";
	int gender, country, avatar, carrier, handset, credit, day, month, year, skin, hairColor, eyeColor, hairLength;
	boolean activated = true;
	String activationCode = "";
	final LinkedHashSet<Integer> friends = new LinkedHashSet<>();
	final List<Mail> mailbox = new ArrayList<>();
	final List<Integer> content = new ArrayList<>();
	final Set<Integer> services = new LinkedHashSet<>();
	byte[] photo;
	String photoType = "image/jpeg";
	long lastSeen;

	User(int id, String login, String password, String nick) {
		this.id = id;
		this.login = login;
		this.password = password;
		this.nick = nick;
	}
}

/** A message in a recipient's mailbox. */
final class Mail {
	final int id, from, kind;
	final String fromNick, text;
	final long time;
	boolean read;

	Mail(int id, int from, String fromNick, int kind, String text, long time) {
		this.id = id;
		this.from = from;
		this.fromNick = fromNick;
		this.kind = kind;
		this.text = text;
		this.time = time;
	}
}

/** A logged-in session: the pair (user id, token) every request carries, its cipher key, and events waiting for it. */
final class Session {
	final User user;
	final int token;
	final byte[] key;
	int lobby = -1, city = -1, x = -1, y = -1;
	boolean onMap;
	final List<Object[]> pending = new ArrayList<>();

	Session(User user, int token, byte[] key) {
		this.user = user;
		this.token = token;
		this.key = key;
	}

	void post(int section, StandInServer.Out body) { pending.add(new Object[] { section, body }); }

	void drain(StandInServer.Reply r) {
		for (Object[] p : pending) r.add((Integer) p[0], (StandInServer.Out) p[1]);
		pending.clear();
	}
}

/** Everything the stand-in keeps in memory, seeded from standin-data.txt. */
final class World {
	final StandInServer.Seed seed;
	final boolean smsActivation;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Session> sessions = new HashMap<>();
	final Map<Long, byte[]> keys = new LinkedHashMap<>() {
		protected boolean removeEldestEntry(Map.Entry<Long, byte[]> e) { return size() > 500; }
	};
	final Map<String, Boolean> billing = new LinkedHashMap<>();
	long lastStamp;
	int nextUserId = 1001, nextMailId = 1;

	World(StandInServer.Seed seed, boolean smsActivation) {
		this.seed = seed;
		this.smsActivation = smsActivation;
		for (String[] p : seed.all("account")) {
			User u = addUser(p[1], p[2], p[3]);
			u.credit = StandInServer.num(p[4]);
			u.activated = !"inactive".equals(p[5]);
			u.activationCode = u.activated ? "" : "ACT " + u.id;
			u.avatar = StandInServer.num(p[6]);
			u.country = StandInServer.num(p[7]);
			u.gender = StandInServer.num(p[8]);
			u.dob = p[9];
		}
		for (String[] p : seed.all("friend")) {
			User a = byLogin(p[1]), b = byLogin(p[2]);
			a.friends.add(b.id);
			b.friends.add(a.id);
		}
	}

	User addUser(String login, String password, String nick) {
		User u = new User(nextUserId++, login, password, nick);
		users.put(u.id, u);
		return u;
	}

	User byLogin(String login) {
		for (User u : users.values()) if (u.login.equalsIgnoreCase(login)) return u;
		return null;
	}

	User byNick(String nick) {
		for (User u : users.values()) if (u.nick.equalsIgnoreCase(nick)) return u;
		return null;
	}

	Session session(int a, int b) {
		Session s = sessions.get(a);
		return s != null && s.token == b ? s : null;
	}

	/** A unique server timestamp: it names one key exchange until the login or registration that follows it. */
	long stamp() { return lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis()); }

	Session login(User u, byte[] key) {
		int token;
		do token = StandInServer.RANDOM.nextInt(); while (token == 0);
		Session s = new Session(u, token, key);
		sessions.put(u.id, s);
		u.lastSeen = System.currentTimeMillis();
		return s;
	}

	synchronized void paid(String ref) { billing.put(ref, Boolean.TRUE); }

	synchronized boolean sms(String to, String text) {
		for (User u : users.values()) {
			if (!u.activated && u.activationCode.equalsIgnoreCase(text.trim())) {
				u.activated = true;
				StandInServer.log("account " + u.login + " activated by SMS to " + to);
				return true;
			}
		}
		return false;
	}

	List<Session> online() { return new ArrayList<>(sessions.values()); }
}


// ===================================================================== requests
/** One handler per request type of PacketFactory; the comment before each case names the builder. */
final class Game {
	static final String SESSION_GONE = "Your session has expired. Please log in again.";

	static void handle(StandInServer srv, StandInServer.Req q, StandInServer.Reply r) throws IOException {
		World w = srv.world;
		switch (q.type) {
		case 12: // ConnectivityScreen's fixed test frame: echo the request type (W7)
			r.response(12, 0, "");
			return;
		case 1: { // build(byte[]) / createPacket(byte[]): RSA key block -> DataEvent(timestamp, session key under the client key)
			byte[] clientKey = srv.openKeyBlock(q.data());
			if (clientKey == null) {
				r.response(1, 1, "Can't establish a secure connection to the server");
				return;
			}
			byte[] sessionKey = StandInServer.randomBytes(16);
			long stamp = w.stamp();
			w.keys.put(stamp, sessionKey);
			byte[] sealed = StandInServer.rc4(clientKey, sessionKey);
			r.add(StandInServer.DATA_EVENT, new StandInServer.Out().l(stamp).b(sealed.length).raw(sealed));
			return;
		}
		case 2: { // build(enc, timestamp, midletVersion, handsetCode, buildVersion): login
			byte[] enc = q.data();
			byte[] key = w.keys.remove(q.l());
			String version = q.u();
			int handset = q.i(), build = q.i();
			if (key == null) {
				connection(r, 0, 0, 0, SESSION_GONE);
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(StandInServer.rc4(key, enc)));
			in.readInt();
			String login = in.readUTF(), password = in.readUTF();
			User u = w.byLogin(login);
			if (u == null || !u.password.equals(password)) {
				StandInServer.log("login refused: " + login);
				connection(r, 0, 0, 0, "Incorrect user credentials supplied.");
				return;
			}
			if (!u.activated) {
				r.add(StandInServer.STRING_PAIR, new StandInServer.Out().u(smsNumber(w)).u(u.activationCode));
				return;
			}
			u.handset = handset;
			Session s = w.login(u, key);
			q.session = s;
			StandInServer.log("login " + u.login + " (midlet " + version + ", build " + build + ") -> " + u.id + "/" + s.token);
			connection(r, u.id, s.token, 0, "Welcome " + u.nick);
			return;
		}
		case 3: { // createPacket(enc, timestamp): registration
			byte[] enc = q.data();
			byte[] key = w.keys.remove(q.l());
			if (key == null) {
				r.response(3, 1, SESSION_GONE);
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(StandInServer.rc4(key, enc)));
			in.readInt();
			String login = in.readUTF(), password = in.readUTF(), email = in.readUTF();
			int gender = in.readByte();
			String phone = in.readUTF(), dob = in.readUTF();
			int country = in.readInt();
			String nick = in.readUTF();
			int avatar = in.readInt();
			for (int k = 0; k < 5; k++) in.readUTF();
			int carrier = in.readInt();
			in.readInt();
			if (login.isEmpty() || password.isEmpty() || nick.isEmpty()) {
				r.response(3, 1, "Please fill in the login, the password and the nick name.");
			} else if (w.byLogin(login) != null) {
				r.response(3, 1, "Townsquare could not create an account. Please try a different LOGIN NAME and proceed.");
			} else if (w.byNick(nick) != null) {
				r.response(3, 1, "Townsquare could not create an account. Please try a different NICK NAME and proceed.");
			} else {
				User u = w.addUser(login, password, nick);
				u.email = email;
				u.gender = gender;
				u.phone = phone;
				u.dob = dob;
				u.country = country;
				u.avatar = avatar;
				u.carrier = carrier;
				u.activated = !w.smsActivation;
				u.activationCode = u.activated ? "" : "ACT " + u.id;
				StandInServer.log("registered " + login + " / " + nick + " as " + u.id);
				r.response(3, 0, "");
			}
			return;
		}
		case 4: { // build(int handsetId): the build for that handset -> TextEvent(download url, opened on exit)
			int id = q.i();
			String[] h = find(w.seed.all("handset"), id);
			r.add(StandInServer.TEXT_EVENT, new StandInServer.Out().u(srv.webBase("wap.appsite.example") + "/download/" + (h == null ? 0 : id)));
			return;
		}
		case 5: { // build("Make:handsetCode"): the handsets of that make
			String model = q.u();
			String make = model.indexOf(':') < 0 ? model : model.substring(0, model.indexOf(':'));
			List<String[]> list = new ArrayList<>();
			for (String[] h : w.seed.all("handset")) if (h[2].equalsIgnoreCase(make)) list.add(h);
			if (list.isEmpty()) list = w.seed.all("handset");
			StandInServer.Out o = new StandInServer.Out().s(list.size());
			for (String[] h : list) o.i(StandInServer.num(h[1])).u(h[3]);
			r.add(StandInServer.HANDSETS, o);
			return;
		}
		case 6: { // createPacket(login, nick, ""): are they free? -> ByteRecord(login ok, nick ok)
			String login = q.u(), nick = q.u();
			r.add(StandInServer.BYTE_RECORD, new StandInServer.Out().b(w.byLogin(login) == null && !login.isEmpty() ? 1 : 0)
					.b(w.byNick(nick) == null && !nick.isEmpty() ? 1 : 0).b(0));
			return;
		}
		case 7: { // createCountryPacket(country): the carriers of that country
			int country = q.i();
			List<String[]> list = new ArrayList<>();
			for (String[] c : w.seed.all("carrier")) if (StandInServer.num(c[2]) == country) list.add(c);
			if (list.isEmpty()) for (String[] c : w.seed.all("carrier")) if (StandInServer.num(c[2]) == 0) list.add(c);
			StandInServer.Out o = new StandInServer.Out().s(list.size());
			for (String[] c : list) o.i(StandInServer.num(c[1])).u(c[3]);
			r.add(StandInServer.CARRIERS, o);
			return;
		}
		default:
		}
		Session s = q.session;
		if (s == null) {
			StandInServer.log("no session for request " + q.type);
			r.response(q.type, 1, SESSION_GONE);
			return;
		}
		s.user.lastSeen = System.currentTimeMillis();
		if (!Play.handle(srv, w, s, q, r)) {
			StandInServer.log("request type " + q.type + " has no handler");
			r.response(q.type, 1, "This service is not available.");
		}
	}

	static void connection(StandInServer.Reply r, int a, int b, int kind, String title) {
		r.add(StandInServer.CONNECTION_EVENT, new StandInServer.Out().i(a).i(b).b(kind).u(title).u("").u("").b(0));
	}

	static String smsNumber(World w) { return w.seed.text("smsNumber", "+15550100"); }

	static String[] find(List<String[]> list, int id) {
		for (String[] p : list) if (StandInServer.num(p[1]) == id) return p;
		return null;
	}
}

@@PLAY@@
/** The HTTP pages: init data, terms, pictures, downloads, the photo upload, and the test hooks. */
final class Web {
	static final class Page {
		final String type;
		final byte[] body;

		Page(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static Page text(String s) { return new Page("text/plain; charset=utf-8", StandInServer.utf8(s)); }

	static Page route(StandInServer srv, StandInServer.Http h, String host) throws IOException {
		World w = srv.world;
		String path = h.path;
		if (path.startsWith("/initdata")) {
			// key text (Base64), timestamp, then where the entry server is, for HTTP and for the socket (W2)
			return text(Base64.getEncoder().encodeToString(StandInServer.randomBytes(16)) + "\n" + w.stamp() + "\nHTTP;"
					+ srv.httpAddress(host) + "\nTCP-PACKET;" + srv.tcpAddress(host) + "\n");
		}
		if (path.startsWith("/icterms")) return new Page("text/plain; charset=iso-8859-1",
				w.seed.text("terms", "Terms and conditions.").getBytes(StandardCharsets.ISO_8859_1));
		if (path.equals("/standin/paid")) {
			w.billing.put(h.param("ref"), Boolean.TRUE);
			return text("paid " + h.param("ref"));
		}
		if (path.equals("/standin/sms")) return text(w.sms(h.param("to"), h.param("text")) ? "activated" : "no match");
		if (path.startsWith("/FP")) return new Page("text/html", StandInServer.utf8("<html><body><p>Password reminder: ask the stand-in.</p></body></html>"));
		if (path.startsWith("/download/")) return new Page("text/vnd.sun.j2me.app-descriptor", StandInServer.utf8(
				"MIDlet-Name: i-Citizen\nMIDlet-Vendor: i-Citizen\nMIDlet-Version: 1.0\nMIDlet-Jar-URL: icitizen.jar\n"));
		if (path.equals("/") || path.isEmpty()) return new Page("text/html", StandInServer.utf8("<html><body><p>i-Citizen (stand-in)</p></body></html>"));
		return null;
	}
}
