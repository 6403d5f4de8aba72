/*
 * StandInServer: the STAND-IN for the i-Citizen servers (the entry server, the game server, the web hosts
 * and the outside billing service). It is not part of the MIDlet and no real server's code or data: it is
 * written from the client's own protocol (its transport, PacketFactory's request types, the section
 * pairing in GameView.dispatchSections and each section class's reader), for local runs and the job tests.
 *
 * Plain JDK 17, one file, no dependency. Start from the repository root:
 *     java -Djdk.net.hosts.file=stubs/hosts stubs/server/StandInServer.java
 * System properties: standin.httpPort (80), standin.tcpPort (9000; each lobby listens on this port + its id),
 * standin.dir (stubs/server: the seed file standin-data.txt and the private key standin-rsa.key).
 * Everything listens on 127.0.0.1 only and keeps its state in memory.
 * All ports answer HTTP and the raw game frame (a frame starts with byte 0, an HTTP request never does), so
 * one game address serves connection type 0 (HTTP POST) and type 2 (socket).
 * Tests call the hooks over HTTP: /standin/paid?ref=.., /standin/sms?to=..&text=.., /standin/visit?login=..&map=..,
 * /standin/build?newest=..&version=..&lowest=.., /standin/gameport (closes the game port)  (only tests use them).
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
			MEMBER_PROFILE = -2092, SEARCH_OPTIONS = -2090, AUCTION_DETAILS = -2089, STRING_PAIR = -2088, BINARY_PACKET = -2087,
			AUCTION_PAGE = -2085, DATA_PACK = -2083, BID_AMOUNTS = -2081, RESOURCE_LIST = -2078, SECTION_EVENT = -2074,
			USER_PROFILE = -2073, MEDIA_FILE_LIST = -2069, CONNECT_INFO = -2067, BANNER_LIST = -2064,
			POSITION = -2063, STATUS_EVENT = -2062, MAP_ACTIVITY = -2061, ITEM_LIST_PACKET = -2059, GAME_DATA = -2058,
			DATA_EVENT = -2054, NAME_CHECK = -2051, TEXT_EVENT = -11, HANDSETS = -10, CONNECTION_EVENT = -8,
			ADVERT_EVENT = -7, ACCOUNT_INFO = -6, MAIL_MESSAGE = -5, ENTRY_LIST_PACKET = -4, LIST_UPDATE = -2,
			ENTRY_LIST_EVENT = -1, LOBBIES = 0x400, LIST_EVENT = 0xC00, STATUS_PACKET = 0xC02, ROUND_RESULT = 0xC03,
			QUIZ_QUESTION = 0xC04, QUIZ_CHALLENGE_INFO = 0xC05, QUIZ_GAME_START = 0xC06, RESPONSE = 0x1800;

	static final SecureRandom RANDOM = new SecureRandom();

	final int httpPort, tcpPort;
	final File dir;
	final List<ServerSocket> sockets = new ArrayList<>();
	final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
	final Seed seed;
	final BigInteger rsaN, rsaD;
	final World world;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		StandInServer s = new StandInServer(Integer.getInteger("standin.httpPort", 80), Integer.getInteger("standin.tcpPort", 9000),
				new File(System.getProperty("standin.dir", "stubs/server")));
		log("stand-in listening on 127.0.0.1: http " + s.httpPort + ", game tcp " + s.tcpPort);
		Thread.currentThread().join();
	}

	StandInServer(int httpPort, int tcpPort, File dir) throws IOException {
		this.dir = dir;
		this.seed = new Seed(new File(dir, "standin-data.txt"));
		Properties key = new Properties();
		try (Reader r = new FileReader(new File(dir, "standin-rsa.key"))) { key.load(r); }
		rsaN = new BigInteger(key.getProperty("n"), 16);
		rsaD = new BigInteger(key.getProperty("d"), 16);
		world = new World(seed);
		this.httpPort = listen(httpPort);
		this.tcpPort = listen(tcpPort);
		for (String[] l : seed.all("lobby")) listen(tcpPort + num(l[1])); // each lobby its own address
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
				out.write(game(frame, "tcp", hostOf(sock, null), sock.getLocalPort()));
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
			reply(out, 200, "application/octet-stream", game(h.body, "http", host, sock.getLocalPort()), false);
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
	/** Parses one request frame, answers each packet, and returns the reply frame. */
	byte[] game(byte[] f, String transport, String host, int port) {
		Reply r;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(f));
			in.readByte();
			in.readByte();
			int total = in.readInt();
			int count = in.readShort() & 0xFFFF;
			int userId = in.readInt(), token = in.readInt();
			byte sum = in.readByte();
			int h = total + count + userId + token;
			if ((byte) (h + (h >> 24) + (h >> 16) + (h >> 8)) != sum) log("frame header checksum mismatch (ignored)");
			int[] off = new int[count + 1], type = new int[count + 1];
			for (int i = 0; i <= count; i++) {
				off[i] = in.readInt();
				type[i] = in.readShort() & 0xFFFF;
			}
			int base = 17 + 6 * (count + 1);
			r = new Reply(userId, token);
			synchronized (world) {
				Session session = world.session(userId, token);
				for (int i = 0; i < count; i++) {
					int from = base + off[i], to = base + (i + 1 < count ? off[i + 1] : off[count]);
					byte[] payload = Arrays.copyOfRange(f, from, Math.min(Math.max(to, from), f.length));
					Req q = new Req(type[i], payload, transport, host, port, session);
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
			}
		} catch (IOException e) {
			log("bad frame: " + e);
			r = new Reply(0, 0);
		}
		return r.frame();
	}

	/** One request packet: its type and payload, the session its frame named, and where it came in (host, port). */
	static final class Req {
		final int type, port;
		final DataInputStream in;
		final String transport, host;
		Session session;

		Req(int type, byte[] payload, String transport, String host, int port, Session session) {
			this.type = type;
			this.in = new DataInputStream(new ByteArrayInputStream(payload));
			this.transport = transport;
			this.host = host;
			this.port = port;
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
		final int userId, token;
		final List<int[]> ids = new ArrayList<>();
		final List<byte[]> bodies = new ArrayList<>();

		Reply(int userId, int token) { this.userId = userId; this.token = token; }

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
			Out o = new Out().b(0).b(0).i(total).s(n).i(userId).i(token);
			int s = total + n + userId + token;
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
	/** The seed file: one record a line, fields split by '|', the first field names the kind; '#' starts a comment line. */
	static final class Seed {
		final Map<String, List<String[]>> kinds = new LinkedHashMap<>();

		Seed(File f) throws IOException {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				line = line.strip();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] p = line.split("\\|", -1);
				for (int k = 0; k < p.length; k++) // one space after '|' is layout; "\n" is a line break, "\_" a kept space
					p[k] = (p[k].startsWith(" ") ? p[k].substring(1) : p[k]).stripTrailing().replace("\\n", "\n").replace("\\_", " ");
				p[0] = p[0].strip();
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
	String login, password, nick, email = "", phone = "", dob = "", firstName = "", lastName = "", disclosure = "", interests = "", about = "",
			city = "", region = "";
	int gender, country, avatar, carrier, handset, credit, sends = 3, skin, hairColor, eyeColor, profileCountry, body, smoker, drinker;
	final long since = System.currentTimeMillis();
	final Set<String> invited = new LinkedHashSet<>();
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

/** A logged-in session: the pair (user id, token) every request carries, its cipher key, where the player is. */
final class Session {
	final User user;
	final int token;
	final byte[] key;
	int lobby = -1, city = -1, x = -1, y = -1, chatSeen;
	boolean onMap;
	String context = "";
	QuizGame quiz, quizDone;

	Session(User user, int token, byte[] key) {
		this.user = user;
		this.token = token;
		this.key = key;
	}
}

/** Everything the stand-in keeps in memory, seeded from standin-data.txt. */
final class World {
	final StandInServer.Seed seed;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Session> sessions = new HashMap<>();
	final Map<Long, byte[]> keys = new LinkedHashMap<>() {
		protected boolean removeEldestEntry(Map.Entry<Long, byte[]> e) { return size() > 500; }
	};
	final Map<String, Boolean> billing = new LinkedHashMap<>();
	final Map<String, Integer> uploads = new HashMap<>();
	final Map<Integer, Auction> auctions = new LinkedHashMap<>();
	final List<QuizRecord> quizRecords = new ArrayList<>();
	final List<Object[]> chat = new ArrayList<>();
	long lastStamp;
	int nextUserId = 1001, nextMailId = 1, nextRef = 1, chatSeq, newestBuild, lowestBuild;
	String newestVersion;

	World(StandInServer.Seed seed) {
		this.seed = seed;
		String[] build = seed.all("build").get(0);
		newestBuild = StandInServer.num(build[1]);
		newestVersion = build[2];
		lowestBuild = StandInServer.num(build[3]);
		for (String[] p : seed.all("account")) {
			User u = addUser(p[1], p[2], p[3]);
			u.credit = StandInServer.num(p[4]);
			u.activated = !"inactive".equals(p[5]);
			u.activationCode = u.activated ? "" : "ACT " + u.id;
			u.avatar = StandInServer.num(p[6]);
			u.country = StandInServer.num(p[7]);
			u.gender = StandInServer.num(p[8]);
			u.dob = p[9];
			u.city = p[10];
			u.region = p[11];
			u.firstName = p[12];
			u.about = p[13];
			u.body = StandInServer.num(p[14]);
			u.smoker = StandInServer.num(p[15]);
			u.drinker = StandInServer.num(p[16]);
		}
		for (String[] p : seed.all("auction")) {
			Auction a = new Auction(p);
			auctions.put(a.id, a);
		}
		for (String[] p : seed.all("mail")) {
			User from = byLogin(p[1]), to = byLogin(p[2]);
			to.mailbox.add(new Mail(nextMailId++, from.id, from.nick, 0, p[3], System.currentTimeMillis()));
		}
		for (String[] p : seed.all("friend")) {
			User a = byLogin(p[1]), b = byLogin(p[2]);
			a.friends.add(b.id);
			b.friends.add(a.id);
		}
		for (String[] p : seed.all("owns")) byLogin(p[1]).content.add(StandInServer.num(p[2]));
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

	Session session(int userId, int token) {
		Session s = sessions.get(userId);
		return s != null && s.token == token ? s : null;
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

	void settle(Billing b) {
		apply(b.user, b.kind, b.item);
		StandInServer.log("billing " + b.ref + " paid; " + b.user.login + " has " + b.user.credit + " credits, " + b.user.services.size() + " subscriptions");
	}

	/** What a paid purchase gives: 1 the media item, 2 credit, 3 a subscription, 5 messages to new people. */
	void apply(User u, int kind, int item) {
		if (kind == 1 && !u.content.contains(item)) u.content.add(item);
		if (kind == 2) {
			String[] p = Game.find(seed.all("creditpack"), item);
			if (p != null) u.credit += StandInServer.num(p[3]);
		}
		if (kind == 3) u.services.add(item);
		if (kind == 5) {
			String[] p = Game.find(seed.all("sendpack"), item);
			if (p != null) u.sends += StandInServer.num(p[3]);
		}
	}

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
		case 12: // ConnectivityScreen's fixed test frame: echo the request type
			r.response(12, 0, "");
			return;
		case 1: { // createKeyExchange(byte[]): RSA key block -> DataEvent(timestamp, session key under the client key)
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
		case 2: { // createLogin(enc, timestamp, midletVersion, handsetCode, buildVersion): login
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
			// the version check: below the lowest accepted build access is denied (kind 1), below the newest a download is offered (kind 3)
			int kind = build < w.lowestBuild ? 1 : build < w.newestBuild ? 3 : 0;
			String url = kind == 0 ? "" : srv.webBase("wap.appsite.example") + "/jad/" + handset;
			if (kind == 1) {
				StandInServer.log("login " + u.login + " denied: build " + build + " is below " + w.lowestBuild);
				connection(r, 0, 0, 1, "", url, w.newestVersion);
				return;
			}
			u.handset = handset;
			Session s = w.login(u, key);
			q.session = s;
			StandInServer.log("login " + u.login + " (midlet " + version + ", build " + build + (kind == 3 ? ", offered " + w.newestBuild : "") + ") -> " + u.id + "/" + s.token);
			connection(r, u.id, s.token, kind, "Welcome " + u.nick, url, w.newestVersion);
			return;
		}
		case 3: { // createRegistration(enc, timestamp): registration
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
				StandInServer.log("registered " + login + " / " + nick + " as " + u.id);
				r.response(3, 0, "");
			}
			return;
		}
		case 4: { // createHandsetChoice(int handsetId): the build for that handset -> TextEvent(download url, opened on exit)
			int id = q.i();
			String[] h = find(w.seed.all("handset"), id);
			r.add(StandInServer.TEXT_EVENT, new StandInServer.Out().u(srv.webBase("wap.appsite.example") + "/jad/" + (h == null ? 0 : id)));
			return;
		}
		case 5: { // createHandsetModel("Make:handsetCode"): the handsets of that make
			String model = q.u();
			String make = model.indexOf(':') < 0 ? model : model.substring(0, model.indexOf(':'));
			String[] own = model.indexOf(':') < 0 ? null : find(w.seed.all("handset"), StandInServer.num(model.substring(model.indexOf(':') + 1)));
			if (own != null && own.length > 4 && own[4].equals("unsupported")) { // this build is not for that handset: its download (opened on exit)
				r.add(StandInServer.TEXT_EVENT, new StandInServer.Out().u(srv.webBase("wap.appsite.example") + "/jad/" + own[1]));
				return;
			}
			List<String[]> list = new ArrayList<>();
			for (String[] h : w.seed.all("handset")) if (h[2].equalsIgnoreCase(make)) list.add(h);
			if (list.isEmpty()) list = w.seed.all("handset");
			StandInServer.Out o = new StandInServer.Out().s(list.size());
			for (String[] h : list) o.i(StandInServer.num(h[1])).u(h[3]);
			r.add(StandInServer.HANDSETS, o);
			return;
		}
		case 6: { // createNameCheck(login, nick, ""): are they free? -> NameCheckEvent(login ok, nick ok)
			String login = q.u(), nick = q.u();
			r.add(StandInServer.NAME_CHECK, new StandInServer.Out().b(w.byLogin(login) == null && !login.isEmpty() ? 1 : 0)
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
		Session s = w.session(q.i(), q.i()); // every session request starts with the pair again
		if (s == null) s = q.session;
		q.session = s;
		if (s == null) {
			StandInServer.log("no session for request " + q.type);
			if (q.type < 2049 || q.type > 2052) r.response(q.type, 1, SESSION_GONE); // the periodic ones stay unanswered
			return;
		}
		s.user.lastSeen = System.currentTimeMillis();
		if (!Play.handle(srv, w, s, q, r)) {
			StandInServer.log("request type " + q.type + " has no handler");
			r.response(q.type, 1, "This service is not available.");
		}
	}

	static void connection(StandInServer.Reply r, int userId, int token, int kind, String title) { connection(r, userId, token, kind, title, "", ""); }

	/** ConnectionEvent: user, token, kind (0 in, 1 denied, 3 a newer build offered), title, the download address and its version. */
	static void connection(StandInServer.Reply r, int userId, int token, int kind, String title, String url, String version) {
		r.add(StandInServer.CONNECTION_EVENT, new StandInServer.Out().i(userId).i(token).b(kind).u(title).u(url).u(version).b(0));
	}

	static String smsNumber(World w) { return w.seed.text("smsNumber", "+15550100"); }

	static String[] find(List<String[]> list, int id) {
		for (String[] p : list) if (StandInServer.num(p[1]) == id) return p;
		return null;
	}
}

/** The requests of a logged-in session (types 2048 and up); each case names the PacketFactory builder. */
final class Play {
	static StandInServer.Out o() { return new StandInServer.Out(); }
	static int num(String s) { return StandInServer.num(s); }

	static boolean handle(StandInServer srv, World w, Session s, StandInServer.Req q, StandInServer.Reply r) throws IOException {
		User me = s.user;
		StandInServer.Seed d = w.seed;
		switch (q.type) {
		case 2048: // createQuit: log out
		case 2053: // createExitRequest: leave the city and the game
			s.onMap = false;
			w.sessions.remove(me.id);
			q.session = null;
			r.response(2048, 0, "");
			return true;
		case 2049: // createKeepAlive(a, b): keep-alive
		case 2052: // createTimerPacket(a, b): timer tick; both carry what waits for the session (map snapshot, chat)
			if (s.onMap) mapSnapshot(w, s, r);
			return true;
		case 2050: // createKeyPacket(a, b, key): the app was hidden
			q.b();
			s.onMap = false;
			return true;
		case 2051: // createSuspend(a, b): the player leaves the map for another screen
			s.onMap = false;
			return true;
		case 2054: { // createEnterMap(a, b, x, y, avatar, zone, kind, size, item ids, award)
			s.x = q.s();
			s.y = q.s();
			me.avatar = q.b();
			s.city = q.b();
			q.b();
			q.s();
			q.ints();
			q.b();
			s.onMap = true;
			StandInServer.log(me.login + " enters map " + s.city + " at " + s.x + "," + s.y);
			s.chatSeen = w.chatSeq;
			List<String[]> items = d.all("mapitem");
			if (!items.isEmpty()) {
				StandInServer.Out o = o().s(items.size());
				for (String[] it : items) o.i(num(it[1])).u(it[2]);
				r.add(StandInServer.ITEM_LIST_PACKET, o);
			}
			r.add(StandInServer.POSITION, o().s(-1).s(-1));
			mapSnapshot(w, s, r);
			return true;
		}
		case 2055: { // createUseItem(a, b, itemId): the item's banner
			int id = q.i();
			String[] it = Game.find(d.all("mapitem"), id);
			if (it == null) return true;
			byte[] png = Media.png(96, 64, 0x3366CC, it[2]);
			r.add(StandInServer.ADVERT_EVENT, o().s(0).s(id).b(0).u(it[3]).s(png.length).raw(png).s(0));
			return true;
		}
		case 2073: { // createChatLine(a, b, channel, text): a chat line on the map
			q.i();
			String text = q.u();
			w.chat.add(new Object[] { ++w.chatSeq, s.city, me.nick, text, me.id });
			StandInServer.log("chat on map " + s.city + " " + me.nick + ": " + text);
			while (w.chat.size() > 200) w.chat.remove(0);
			return true;
		}
		case 2056: { // createListPacket(a, b): the lobby list; each url is the lobby's own port of this stand-in
			StandInServer.Out o = o().s(d.all("lobby").size());
			for (String[] l : d.all("lobby")) {
				int id = num(l[1]), online = 0;
				for (Session x : w.online()) if (x.lobby == id) online++;
				o.i(id).u(l[2]).u(q.host + ":" + (srv.tcpPort + id)).i(online).i(num(l[3]));
			}
			r.add(StandInServer.LOBBIES, o);
			return true;
		}
		case 2057: { // createJoinPacket(a, b, width, height, build, handset): join the lobby whose port it came to -> GameDataChunk
			q.s();
			q.s();
			q.i();
			q.i();
			String[] lobby = Game.find(d.all("lobby"), q.port - srv.tcpPort);
			if (lobby == null) {
				r.response(2057, 1, "This lobby is not open.");
				return true;
			}
			s.lobby = num(lobby[1]);
			StandInServer.log(me.login + " joins lobby " + lobby[2]);
			r.add(StandInServer.GAME_DATA, gameData(srv, w, s, q.host, lobby[2]));
			return true;
		}
		case 2086: // createAvatarChoice(a, b, avatarId): the chosen avatar
			me.avatar = q.i();
			StandInServer.log("avatar of " + me.login + ": " + me.avatar);
			return true;
		case 2094: // createAccountRequest(a, b): AccountInfo(since, flags, nick, credit)
			r.add(StandInServer.ACCOUNT_INFO, o().l(me.since).b(me.activated ? 1 : 0).u(me.nick).i(me.credit));
			return true;
		case 2076: { // createLoginPacket(a, b, number, text): InputScreen (38) sent a friend this invitation by SMS
			String number = q.u(), text = q.u();
			if (!number.matches("\\+?[0-9]{8,}")) r.response(2076, 43, "This is not a phone number.");
			else if (!me.invited.add(number)) r.response(2076, 42, ""); // invited before: the app says it was sent
			else {
				StandInServer.log("invitation from " + me.login + " to " + number + ": " + text);
				r.response(2076, 0, "");
			}
			return true;
		}
		// ---- friends and messages
		case 2077: // createSearchChoicesRequest(a, b): the people search form's choices (body type, smoker, drinker; FriendScreen adds the countries itself)
			r.add(StandInServer.SEARCH_OPTIONS, choices(d, "bodytype").raw(choices(d, "smoker").get()).raw(choices(d, "drinker").get()));
			return true;
		case 2096: { // createSearchPacket(a, b, city, region, nick, ageMin, ageMax, body, origin, smoker, drinker, page, pageSize, first)
			String city = q.u(), region = q.u(), nick = q.u();
			int ageMin = q.b(), ageMax = q.b(), body = q.i(), origin = q.i(), smoker = q.i(), drinker = q.i(); // -1: not chosen
			int page = Math.max(0, q.i()), size = Math.max(1, q.i());
			List<User> found = new ArrayList<>();
			for (User u : w.users.values()) {
				if (u == me || !u.activated) continue;
				if (!nick.isEmpty() && !u.nick.toLowerCase().contains(nick.toLowerCase())) continue;
				int age = age(u);
				if (ageMin > 0 && age >= 0 && age < ageMin) continue;
				if (ageMax > 0 && age >= 0 && age > ageMax) continue;
				if (!city.isEmpty() && !u.city.toLowerCase().contains(city.toLowerCase())) continue;
				if (!region.isEmpty() && !u.region.toLowerCase().contains(region.toLowerCase())) continue;
				if (body > 0 && u.body != body || origin > 0 && u.country != origin || smoker > 0 && u.smoker != smoker || drinker > 0 && u.drinker != drinker) continue;
				found.add(u);
			}
			List<User> part = page(found, page, size);
			StandInServer.Out o = o().i(part.size());
			for (User u : part) o.i(u.id).u(u.nick).u(u.city).u(age(u) < 0 ? "" : String.valueOf(age(u))).u(online(w, u) ? "online" : "offline").u(photoUrl(srv, q.host, u));
			r.add(StandInServer.ENTRY_LIST_PACKET, o.i(page > 0 ? page - 1 : -1).i((page + 1) * size < found.size() ? page + 1 : -1));
			return true;
		}
		case 2074: { // createProfileRequest(a, b, userId): the profile -> MemberProfile
			User u = w.users.get(q.i());
			if (u == null) {
				r.response(2074, 1, "This citizen does not exist.");
				return true;
			}
			r.add(StandInServer.MEMBER_PROFILE, o().u(u.firstName).u(u.lastName).b(Math.max(0, age(u))).u(u.interests).u(u.about)
					.u(u.gender == 1 ? "female" : "male").u(u.disclosure).i(u.country).u(photoUrl(srv, q.host, u)).u(u.nick).i(me.sends));
			return true;
		}
		case 2075: // createFriendsPageRequest(a, b, page, pageSize): a page of the friend list
		case 2101: { // createRecipientPageRequest(a, b, page, pageSize): the same, to pick a recipient
			int page = Math.max(0, q.i()), size = Math.max(1, q.i());
			List<User> friends = new ArrayList<>();
			for (int id : me.friends) if (w.users.containsKey(id)) friends.add(w.users.get(id));
			List<User> part = page(friends, page, size);
			StandInServer.Out o = o().s(part.size());
			for (User u : part) o.u(u.nick).i(u.id).b(0).b(online(w, u) ? 1 : 0);
			r.add(StandInServer.FILE_LIST, o.i(page > 0 ? page - 1 : -1).i((page + 1) * size < friends.size() ? page + 1 : -1));
			return true;
		}
		case 2072: { // removeFriend(a, b, userId)
			int id = q.i();
			boolean had = me.friends.remove(id);
			User u = w.users.get(id);
			if (u != null) u.friends.remove(me.id);
			r.response(2072, had ? 0 : 1, had ? "" : "This citizen is not on your friend list.");
			return true;
		}
		case 2093: { // createMessage(a, b, userId, kind, text, extra): into the recipient's mailbox
			User to = w.users.get(q.i());
			int kind = q.i();
			String text = q.u();
			q.l();
			if (to == null || to == me) r.response(2093, 60, "The message could not be delivered.");
			else if (kind == 1 && me.sends <= 0) r.response(2093, 61, "You have no messages left to send. Buy more to contact new people.");
			else {
				if (kind == 1) {
					me.sends--;
					me.friends.add(to.id);
					to.friends.add(me.id);
				}
				to.mailbox.add(new Mail(w.nextMailId++, me.id, me.nick, kind, text, System.currentTimeMillis()));
				StandInServer.log("message from " + me.login + " to " + to.login + ": " + text);
				r.response(2093, 0, "");
			}
			return true;
		}
		case 2092: // createMailboxRequest(a, b): the received messages, then the end marker
			for (Mail m : me.mailbox) {
				r.add(StandInServer.MAIL_MESSAGE, o().i(m.from).u(m.fromNick).i(m.id).u(m.text).l(m.time).b(m.read ? 1 : 0));
				m.read = true;
			}
			r.response(2092, 0, "");
			return true;
		// ---- own profile and photo
		case 2078: { // createProfileQuery(a, b, kind, page) -> UserProfile (the profile form)
			q.b();
			q.b();
			int[] dob = dob(me.dob);
			StandInServer.Out o = o().u(me.firstName).u(me.lastName).b(dob[2]).b(dob[1]).s(dob[0]).i(me.skin).u(me.disclosure)
					.u(photoUrl(srv, q.host, me)).i(me.hairColor).i(me.eyeColor).i(me.profileCountry).i(0);
			r.add(StandInServer.USER_PROFILE, o.raw(choicesInt(d, "skin").get()).raw(choicesInt(d, "haircolor").get()).raw(choicesInt(d, "eyecolor").get()));
			return true;
		}
		case 2082: // createProfileUpdate(a, b, name, surname, day, month, year, skin, disclosure, hair colour, eye colour, country)
			me.firstName = q.u();
			me.lastName = q.u();
			int day = q.i(), month = q.i(), year = q.i();
			me.dob = year + "/" + month + "/" + day;
			me.skin = q.i();
			me.disclosure = q.u();
			me.hairColor = q.i();
			me.eyeColor = q.i();
			me.profileCountry = q.i();
			r.response(2082, 0, "");
			return true;
		case 2087: { // createPhotoRequest(a, b, kind, name): 1 "avatar" = where to upload the photo taken (sealed with the session key), 2 = delete the photo
			int kind = q.i();
			q.u();
			if (kind == 1) {
				String token = Long.toHexString(StandInServer.RANDOM.nextLong() & Long.MAX_VALUE);
				w.uploads.put(token, me.id);
				StandInServer.Out body = o().i(me.id).u(srv.webBase(q.host) + "/upload/" + token);
				byte[] sealed = StandInServer.rc4(s.key, body.get());
				r.add(StandInServer.BINARY_PACKET, o().s(sealed.length).raw(sealed));
			} else {
				if (me.photo != null) StandInServer.log("photo of " + me.login + " deleted");
				me.photo = null;
				r.response(2087, 0, "");
			}
			return true;
		}
		// ---- media centre
		case 2065: { // createSearchPacket(a, b, type, category, query, anchor, pageSize, after, mode) -> BannerList
			int type = q.s(), category = q.s();
			String query = q.u(), anchor = q.u();
			int size = Math.max(1, q.i()), after = q.b();
			q.b();
			s.context = "media";
			List<String[]> hits = new ArrayList<>();
			for (String[] m : d.all("media")) {
				if (num(m[2]) != category || (type != 0 && num(m[3]) != type)) continue;
				if (!query.isEmpty() && !(m[4] + " " + m[5]).toLowerCase().contains(query.toLowerCase())) continue;
				hits.add(m);
			}
			int from = 0;
			for (int k = 0; k < hits.size(); k++) if (!anchor.isEmpty() && hits.get(k)[4].equals(anchor)) from = after == 1 ? k + 1 : Math.max(0, k - size);
			String[] top = null, newest = null; // Top: the hit most bought (owned by most citizens); New: the hit added last
			int topOwners = 0;
			for (String[] m : hits) {
				int n = owners(w, m);
				if (n > topOwners) { top = m; topOwners = n; }
				if (newest == null || m[9].compareTo(newest[9]) > 0) newest = m;
			}
			StandInServer.Out o = o();
			o.i(top == null ? 0 : 1);
			if (top != null) blob(o, top);
			o.i(newest == null ? 0 : 1);
			if (newest != null) blob(o, newest);
			List<String[]> part = hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()));
			o.i(part.size());
			for (String[] m : part) blob(o, m);
			r.add(StandInServer.BANNER_LIST, o.i(hits.size()));
			return true;
		}
		case 2066: { // createSelectPacket(a, b, id, value): media details (media id, category) or auction details (category, item)
			int x = q.i(), y = q.i();
			String[] m = Game.find(d.all("media"), x);
			if (!"auction".equals(s.context) && m != null) {
				mediaDetails(srv, w, s, m, q.host, r);
			} else {
				Auction a = w.auctions.get(y);
				if (a == null) {
					r.response(2066, 1, "This item is no longer available.");
					return true;
				}
				r.add(StandInServer.AUCTION_DETAILS, o().i(a.id).u(a.title).u("Place a bid").u("Current price: " + a.price + " credits")
						.u(a.description).u(a.ended() ? "Finished" : "Ends in " + a.minutesLeft() + " min").i(-1));
			}
			return true;
		}
		case 2090: { // createFileListPacket(a, b): My Content -> MediaFileList of downloads
			StandInServer.Out o = o().s(me.content.size());
			for (int id : me.content) {
				String[] m = Game.find(d.all("media"), id);
				if (m == null) continue;
				o.u(m[4]).i(Media.bytes(m).length / 1024 + 1).i(1).i(num(m[7])).u(srv.webBase(q.host) + "/download/" + me.id + "/" + Media.fileName(m));
			}
			r.add(StandInServer.MEDIA_FILE_LIST, o);
			return true;
		}
		case 2095: // createPurchasePacket(a, b, kind, data, option type, option data)
			purchase(srv, w, s, q, r);
			return true;
		// ---- buying credit, friend messages, subscriptions
		case 2060: { // createRequest(a, b, kind): the credit packs -> SectionEvent
			q.b();
			List<String[]> packs = d.all("creditpack");
			StandInServer.Out o = o().b(packs.size());
			for (String[] p : packs) o.i(num(p[1])).u(p[2]);
			o.i(1).s(0);
			String[][] tags = { { "116", "SMS" }, { "117", "Credit card" }, { "392", "i-Citizen credit" } };
			o.i(tags.length);
			for (String[] t : tags) o.i(num(t[0])).u(t[1]);
			r.add(StandInServer.SECTION_EVENT, o);
			return true;
		}
		case 2058: { // createConnectPacket(a, b): the message packs -> StringListEvent
			List<String[]> packs = d.all("sendpack");
			StandInServer.Out o = o().b(packs.size());
			for (String[] p : packs) o.i(num(p[1])).u(p[2]);
			r.add(StandInServer.STRING_LIST, o);
			return true;
		}
		case 2059: { // createPacket / create / createQueryPacket(a, b, kind, data): payment options of one pack or service
			int kind = q.i();
			byte[] data = q.data();
			int id = data.length >= 4 ? new DataInputStream(new ByteArrayInputStream(data)).readInt() : 0;
			StandInServer.Out o = o();
			if (kind == 2) {
				String[] p = Game.find(d.all("creditpack"), id);
				o.b(p == null ? 0 : 2);
				if (p != null) {
					option(o, 1, p[4], id);
					option(o, 2, p[4], id);
				}
			} else if (kind == 5) {
				String[] p = Game.find(d.all("sendpack"), id);
				o.b(p == null ? 0 : 3);
				if (p != null) {
					option(o, 0, p[4] + " credits", id);
					option(o, 1, p[5], id);
					option(o, 2, p[5], id);
				}
			} else {
				String[] p = Game.find(d.all("subscription"), id);
				o.b(p == null ? 0 : 1);
				if (p != null) option(o, kind == 3 ? 1 : 0, kind == 3 ? p[3] : "cancel", id);
			}
			r.add(StandInServer.RESOURCE_LIST, o.i(kind).s(4).i(id));
			return true;
		}
		case 2064: { // createRequestPacket(a, b, kind, page): subscriptions -> ListEvent(available, active, title, text)
			q.b();
			q.b();
			List<String[]> free = new ArrayList<>(), on = new ArrayList<>();
			for (String[] p : d.all("subscription")) (me.services.contains(num(p[1])) ? on : free).add(p);
			StandInServer.Out o = o().b(free.size());
			for (String[] p : free) o.i(num(p[1])).u(p[2]);
			o.b(on.size());
			for (String[] p : on) o.i(num(p[1])).u(p[2]);
			r.add(StandInServer.LIST_EVENT, o.u("Subscriptions").u(on.size() + " active, " + free.size() + " available"));
			return true;
		}
		// ---- auction
		case 2089: { // categoriesRequest(a, b, kind): the auction categories -> DataPackEvent
			q.b();
			List<String[]> cats = d.all("auctioncat");
			StandInServer.Out o = o().b(cats.size());
			for (String[] c : cats) o.i(num(c[1])).u(c[2]);
			r.add(StandInServer.DATA_PACK, o.i(0).i(0).u(""));
			return true;
		}
		case 2067: { // createAuctionPageRequest(a, b, category, page, pageSize): one page of a category -> AuctionPage
			int cat = q.i(), page = Math.max(0, q.i()), size = Math.max(1, q.i());
			s.context = "auction";
			List<Auction> list = new ArrayList<>();
			for (Auction a : w.auctions.values()) if (a.category == cat) list.add(a);
			List<Auction> part = page(list, page, size);
			StandInServer.Out o = o().i(me.credit).b(me.credit > 0 ? 1 : 0).i(page > 0 ? page - 1 : -1).i((page + 1) * size < list.size() ? page + 1 : -1);
			o.b(part.size());
			for (Auction a : part) auctionEntry(w, o, a);
			r.add(StandInServer.AUCTION_PAGE, o.i(0).u(""));
			return true;
		}
		case 2069: // createPacketD(a, b, from, count): the auctions I bid on
		case 2070: // createPacketE(a, b, from, count): the running auctions
		case 2071: { // createPacketG(a, b, from, count): the finished auctions I won
			int from = Math.max(0, q.i()), count = Math.max(1, q.i());
			s.context = "auction";
			List<Auction> list = new ArrayList<>();
			for (Auction a : w.auctions.values()) {
				boolean mine = a.bidders.contains(me.id);
				if (q.type == 2069 ? mine && !a.ended() : q.type == 2070 ? !a.ended() : a.ended() && a.bidder == me.id) list.add(a);
			}
			List<Auction> part = list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
			StandInServer.Out o = o().b(part.size());
			for (Auction a : part) auctionEntry(w, o, a);
			r.add(StandInServer.CATALOG, o.i(from + count < list.size() ? from + count : -1).i(from > 0 ? Math.max(0, from - count) : -1).b(q.type == 2071 ? 2 : q.type == 2069 ? 1 : 0));
			return true;
		}
		case 2068: { // createAuctionAction(a, b, category, item, bidId, action): the bids I may place -> BidAmountsEvent
			q.i();
			Auction a = w.auctions.get(q.i());
			StandInServer.Out o = o();
			List<Integer> bids = new ArrayList<>();
			if (a != null && !a.ended()) for (int k = 1; k <= 3; k++) if (a.price + k * a.step <= me.credit + (a.bidder == me.id ? a.price : 0)) bids.add(a.price + k * a.step);
			o.b(bids.size());
			for (int b : bids) o.i(b);
			r.add(StandInServer.BID_AMOUNTS, o);
			return true;
		}
		case 2091: { // createBid(a, b, category, item, bidId, action, amount): bid against my credit
			q.i();
			Auction a = w.auctions.get(q.i());
			q.i();
			q.b();
			int amount = q.i();
			int have = me.credit + (a != null && a.bidder == me.id ? a.price : 0);
			if (a == null || a.ended()) r.response(2091, 54, "This auction has finished.");
			else if (amount <= a.price) r.response(2091, 53, "Your bid must be higher than " + a.price + " credits.");
			else if (amount > have) r.response(2091, 52, "You do not have enough credit for this bid.");
			else {
				User prev = w.users.get(a.bidder);
				if (prev != null) prev.credit += a.price;
				me.credit -= amount;
				a.price = amount;
				a.bidder = me.id;
				a.bidders.add(me.id);
				a.bids++;
				r.response(2091, 0, "");
			}
			return true;
		}
		// ---- quiz
		case 2079: { // createJoinRequest(a, b, kind, page): the quiz room -> ListEvent(title = host address, text = host name)
			q.b();
			q.b();
			r.add(StandInServer.LIST_EVENT, o().b(0).b(0).u(srv.tcpAddress(q.host)).u(d.text("quizHost", "Quiz Master")));
			return true;
		}
		case 2080: { // createModeRequest(a, b, difficulty) -> QuizChallengeInfo (the challenge, or the result of the last game)
			int difficulty = q.b();
			QuizGame g = s.quiz != null ? s.quiz : s.quizDone;
			int wins = 0;
			for (QuizRecord rec : w.quizRecords) if (rec.userId == me.id && rec.correct >= rec.limit) wins++;
			int rounds = Math.min(Quiz.ROUNDS, d.all("quiz").size());
			String opponent = d.text("quizHost", "Quiz Master");
			r.add(StandInServer.QUIZ_CHALLENGE_INFO, o().l(Quiz.OPPONENT).i(g != null ? g.correct : 0).u(g != null ? g.correct + "/" + g.rounds : "")
					.i(rounds).i(wins).u(me.nick).u(opponent).u(srv.tcpAddress(q.host)).u(d.text("quizHost", "Quiz Master"))
					.u(difficulty == 1 ? "Easy" : "Hard").u("i-Citizen").i(Quiz.SECONDS).i(0));
			return true;
		}
		case 2083: { // createChallengeRequest(a, b, opponent, difficulty): start a game -> QuizGameStart(rounds, 4 jokers)
			q.l();
			int difficulty = q.b();
			List<String[]> pool = new ArrayList<>(d.all("quiz"));
			if (pool.isEmpty()) {
				r.response(2083, 18, "There are no quiz questions at the moment.");
				return true;
			}
			Collections.shuffle(pool, StandInServer.RANDOM);
			s.quiz = new QuizGame(pool.subList(0, Math.min(Quiz.ROUNDS, pool.size())), difficulty);
			int[] j = s.quiz.jokers;
			r.add(StandInServer.QUIZ_GAME_START, o().b(s.quiz.rounds).b(j[0]).b(j[1]).b(j[2]).b(j[3]));
			return true;
		}
		case 2084: { // createOptionRequest(a, b, stat, value): 1 = the next question, 2..5 = a joker
			int stat = q.i();
			q.i();
			QuizGame g = s.quiz;
			if (g == null) {
				r.response(2084, 25, "No quiz game is running.");
				return true;
			}
			if (stat >= 2 && stat <= 5 && g.jokers[stat - 2] > 0) {
				g.jokers[stat - 2]--;
				if (stat == 2) g.hidden = Quiz.twoWrong(g.current(), StandInServer.RANDOM);
				if (stat == 3) g.swap(d.all("quiz"));
				if (stat == 4) g.deadline += 30000;
				if (stat == 5) g.hidden = Quiz.oneWrong(g.current(), StandInServer.RANDOM);
			} else if (stat == 1) {
				g.deadline = System.currentTimeMillis() + Quiz.SECONDS * 1000L;
				g.hidden = 0;
			}
			r.add(StandInServer.QUIZ_QUESTION, Quiz.question(g));
			return true;
		}
		case 2081: { // createAnswerRequest(a, b, answer): score it -> RoundResult, then the next question
			int answer = q.i();
			QuizGame g = s.quiz;
			if (g == null || g.index >= g.rounds) {
				r.response(2081, 25, "No quiz game is running.");
				return true;
			}
			boolean right = answer + 1 == num(g.current()[7]) && System.currentTimeMillis() <= g.deadline + 2000;
			if (right) g.correct++;
			g.index++;
			r.add(StandInServer.ROUND_RESULT, o().i(right ? 1 : 0).i(g.limit).i(g.correct));
			if (g.index >= g.rounds) {
				w.quizRecords.add(new QuizRecord(w.quizRecords.size() + 1, me, g));
			} else {
				g.deadline = System.currentTimeMillis() + Quiz.SECONDS * 1000L;
				g.hidden = 0;
				r.add(StandInServer.QUIZ_QUESTION, Quiz.question(g));
			}
			return true;
		}
		case 2063: // createStatusRequest(a, b): the running game's status, or else my past games
			if (s.quiz != null && s.quiz.index < s.quiz.rounds) {
				QuizGame g = s.quiz;
				int left = (int) Math.max(0, (g.deadline - System.currentTimeMillis()) / 1000);
				r.add(StandInServer.STATUS_PACKET, o().l(0).i(left).i(g.correct).b(0).b(g.jokers[0]).b(g.jokers[1]).b(g.jokers[2]).b(g.jokers[3]));
			} else {
				List<QuizRecord> mine = new ArrayList<>();
				for (QuizRecord rec : w.quizRecords) if (rec.userId == me.id) mine.add(rec);
				StandInServer.Out o = o().i(mine.size());
				for (QuizRecord rec : mine) Quiz.header(o, rec);
				r.add(StandInServer.ENTRY_LIST_EVENT, o);
			}
			return true;
		case 2085: // createQuitRequest(a, b): leave the quiz
			if (s.quiz != null && s.quiz.index >= s.quiz.rounds) s.quizDone = s.quiz;
			s.quiz = null;
			return true;
		case 2061: { // createRequest(a, b, game key, flag): one past game in detail -> ListUpdateEvent(1)
			long key = q.l();
			q.b();
			StandInServer.Out o = o().b(1);
			QuizRecord found = null;
			for (QuizRecord rec : w.quizRecords) if (rec.id == key) found = rec;
			o.b(found == null ? 0 : 1);
			if (found != null) Quiz.player(o, found);
			r.add(StandInServer.LIST_UPDATE, o);
			return true;
		}
		case 2062: { // createSessionRequest(a, b): the ranking, best score first -> ListUpdateEvent(0)
			Map<Integer, Integer> score = new HashMap<>();
			Map<Integer, QuizRecord> last = new HashMap<>();
			for (QuizRecord rec : w.quizRecords) {
				score.merge(rec.userId, rec.correct, Integer::sum);
				last.put(rec.userId, rec);
			}
			List<Integer> ids = new ArrayList<>(score.keySet());
			ids.sort((x, y) -> score.get(y) - score.get(x));
			StandInServer.Out o = o().b(0).b(Math.min(ids.size(), 20));
			for (int k = 0; k < Math.min(ids.size(), 20); k++) {
				QuizRecord rec = last.get(ids.get(k));
				o.u(rec.nick).i(score.get(ids.get(k))).b(0).s(k + 1).b(rec.difficulty).b(0).b(0).b(0).u("#" + (k + 1));
			}
			r.add(StandInServer.LIST_UPDATE, o);
			return true;
		}
		default:
			return false;
		}
	}

	/** Everything a player on the map sees each tick: the other players in the same city, and new chat lines. */
	static void mapSnapshot(World w, Session s, StandInServer.Reply r) {
		List<String[]> lines = new ArrayList<>();
		for (Object[] c : w.chat) {
			if ((Integer) c[0] > s.chatSeen && (Integer) c[1] == s.city && (Integer) c[4] != s.user.id) lines.add(new String[] { (String) c[2], (String) c[3] });
		}
		s.chatSeen = w.chatSeq;
		List<Session> others = new ArrayList<>();
		for (Session x : w.online()) if (x != s && x.onMap && x.city == s.city) others.add(x);
		StandInServer.Out o = o().s(lines.size());
		for (String[] l : lines) o.i(0).u(l[0]).u(l[1]);
		o.s(others.size());
		for (Session x : others) o.s(x.x).s(x.y).i(x.user.id).u(x.user.nick).i(x.user.avatar).b(0);
		r.add(StandInServer.MAP_ACTIVITY, o);
	}

	/** GameDataChunk (287): nick, avatar, media types, rewards, media categories, power-ups, strings, cities, operators. */
	static StandInServer.Out gameData(StandInServer srv, World w, Session s, String host, String lobby) {
		StandInServer.Seed d = w.seed;
		StandInServer.Out o = o().i(s.user.id).i(s.token).i(s.user.avatar).u(s.user.nick);
		o.s(d.all("mediatype").size());
		for (String[] p : d.all("mediatype")) o.i(num(p[1])).u(p[2]).i(num(p[3]));
		o.s(d.all("reward").size());
		for (String[] p : d.all("reward")) o.i(num(p[1])).u(p[2]);
		o.s(d.all("mediacat").size());
		for (String[] p : d.all("mediacat")) o.i(num(p[1])).u(p[2]);
		o.s(d.all("powerup").size());
		for (String[] p : d.all("powerup")) o.i(num(p[1])).u(p[2]);
		o.s(d.all("string").size());
		for (String[] p : d.all("string")) o.i(num(p[1])).u(p[2]);
		o.b(d.all("city").size());
		for (String[] p : d.all("city"))
			o.u(p[2]).s(num(p[3])).s(num(p[4])).u(srv.webBase(host) + "/maps/" + p[5] + "_" + p[8] + ".cit").i(num(p[6])).i(num(p[7])).b(num(p[8]));
		o.b(d.all("operator").size());
		for (String[] p : d.all("operator")) o.i(num(p[1])).u(p[2]);
		return o.b(1).u(d.text("welcome", "").replace("%1", s.user.nick).replace("%2", lobby)); // LobbyMenuScreen shows it as the welcome note
	}

	static StandInServer.Out choices(StandInServer.Seed d, String kind) {
		StandInServer.Out o = o().b(d.all(kind).size());
		for (String[] p : d.all(kind)) o.i(num(p[1])).u(p[2]);
		return o;
	}

	static StandInServer.Out choicesInt(StandInServer.Seed d, String kind) {
		StandInServer.Out o = o().i(d.all(kind).size());
		for (String[] p : d.all(kind)) o.i(num(p[1])).u(p[2]);
		return o;
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(page * size, all.size());
		return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
	}

	static boolean online(World w, User u) { return w.sessions.containsKey(u.id); }

	static int owners(World w, String[] m) {
		int n = 0;
		for (User u : w.users.values()) if (u.content.contains(num(m[1]))) n++;
		return n;
	}

	static String photoUrl(StandInServer srv, String host, User u) { return srv.webBase(host) + "/photo/" + u.id + (u.photo == null ? ".png" : ".jpg"); }

	/** Year, month, day of a date of birth written d/m/y or y/m/d (any separator). */
	static int[] dob(String text) {
		String[] p = text.split("[^0-9]+");
		int[] v = new int[3];
		try {
			if (p.length >= 3) {
				if (p[0].length() == 4) v = new int[] { num(p[0]), num(p[1]), num(p[2]) };
				else v = new int[] { num(p[2]), num(p[1]), num(p[0]) };
			}
		} catch (NumberFormatException e) {
		}
		return v;
	}

	static int age(User u) {
		int[] v = dob(u.dob);
		if (v[0] <= 0) return -1;
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - v[0];
		if (now.get(Calendar.MONTH) + 1 < v[1] || (now.get(Calendar.MONTH) + 1 == v[1] && now.get(Calendar.DAY_OF_MONTH) < v[2])) age--;
		return age;
	}

	/** A media item as a NamedBlob: id, title, (skip), thumbnail picture. */
	static void blob(StandInServer.Out o, String[] m) {
		byte[] thumb = Media.png(32, 32, Media.color(m), "");
		o.i(num(m[1])).u(m[4]).b(0).i(thumb.length).raw(thumb);
	}

	/** media | id | category | type | title | author | price | file type | description | added */
	static void mediaDetails(StandInServer srv, World w, Session s, String[] m, String host, StandInServer.Reply r) {
		int id = num(m[1]), price = num(m[6]);
		boolean owned = s.user.content.contains(id);
		StandInServer.Out list = o();
		if (owned || price == 0) {
			list.b(1);
			option(list, 0, "0", id);
		} else {
			list.b(3);
			option(list, 0, price + " credits", id);
			option(list, 1, Media.money(price), id);
			option(list, 2, Media.money(price), id);
		}
		r.add(StandInServer.RESOURCE_LIST, list.i(1).s(8).i(id).i(num(m[2])));
		byte[] preview = Media.png(64, 64, Media.color(m), m[4]);
		r.add(StandInServer.CONNECT_INFO, o().i(id).u(m[4]).u(m[5] + "\n" + m[8] + "\n" + (owned ? "You own this item." : "Price: " + price + " credits"))
				.s(preview.length).raw(preview));
	}

	/** A payment option (BlobRecord): payment type (0 in-app credit, 1 card, 2 SMS), price text, the item it pays for. */
	static void option(StandInServer.Out o, int type, String label, int id) {
		o.i(type).u(label).s(4).i(id);
	}

	static void auctionEntry(World w, StandInServer.Out o, Auction a) {
		User top = w.users.get(a.bidder);
		String state = a.ended() ? (top == null ? "no bids" : "won by " + top.nick) : (top == null ? "no bids yet" : "highest bid by " + top.nick);
		byte[] img = Media.png(40, 40, 0x996633 + a.id * 1231, "");
		o.i(a.id).u(a.title).i(a.price).u(state).i(a.ended() ? -1 : a.minutesLeft()).i(img.length).raw(img);
	}

	/** createPurchasePacket: kind 1 media item, 2 credit pack, 3 subscribe, 4 unsubscribe, 5 message pack; paid with in-app credit or billing. */
	static void purchase(StandInServer srv, World w, Session s, StandInServer.Req q, StandInServer.Reply r) throws IOException {
		User me = s.user;
		int kind = q.i();
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(q.data()));
		int optionType = q.i();
		DataInputStream optData = new DataInputStream(new ByteArrayInputStream(q.data()));
		int id = data.available() >= 4 ? data.readInt() : optData.available() >= 4 ? optData.readInt() : 0;
		StandInServer.Seed d = w.seed;
		int price;
		String what;
		if (kind == 1) {
			String[] m = Game.find(d.all("media"), id);
			if (m == null) {
				r.response(2095, 1, "This item is not available.");
				return;
			}
			if (me.content.contains(id) || num(m[6]) == 0) {
				if (!me.content.contains(id)) me.content.add(id);
				r.response(2095, 0, "");
				return;
			}
			price = num(m[6]);
			what = m[4];
		} else if (kind == 2) {
			String[] p = Game.find(d.all("creditpack"), id);
			if (p == null) {
				r.response(2095, 1, "This credit pack is not available.");
				return;
			}
			price = -1;
			what = p[2];
		} else if (kind == 3 || kind == 4) {
			String[] p = Game.find(d.all("subscription"), id);
			if (p == null) {
				r.response(2095, 1, "This service is not available.");
				return;
			}
			if (kind == 4) {
				if (!me.services.remove(id)) {
					r.response(2095, 1, "You are not subscribed to " + p[2] + ".");
					return;
				}
				r.response(2095, 0, "Your subscription to " + p[2] + " has ended.");
				return;
			}
			price = -1;
			what = p[2];
		} else if (kind == 5) {
			String[] p = Game.find(d.all("sendpack"), id);
			if (p == null && !d.all("sendpack").isEmpty()) p = d.all("sendpack").get(0);
			if (p == null) {
				r.response(2095, 1, "Not available.");
				return;
			}
			id = num(p[1]);
			price = num(p[4]);
			what = p[2];
		} else {
			r.response(2095, 1, "Unknown purchase.");
			return;
		}
		if (optionType == 0) { // the game server's own rule: in-app credit
			if (price < 0) {
				r.response(2095, 1, "This can only be bought by card or SMS.");
			} else if (me.credit < price) {
				r.response(2095, 59, "You do not have enough credit (" + me.credit + " of " + price + ").");
			} else {
				me.credit -= price;
				w.apply(me, kind, id);
				StandInServer.log("purchase: " + me.login + " kind " + kind + " item " + id + " for " + price + " credits, " + me.credit + " left");
				r.response(2095, 0, "");
			}
			return;
		}
		// card or SMS: the outside billing service, which answers unpaid unless a test marked it paid
		Billing b = new Billing("P" + w.nextRef++, me, kind, id, optionType);
		boolean paid = w.billing.remove(b.ref) != null | w.billing.remove(me.login) != null;
		StandInServer.log("billing " + b.ref + ": " + me.login + " kind " + kind + " item " + id + " by " + (optionType == 1 ? "card" : "SMS") + (paid ? " (paid)" : " (unpaid)"));
		if (paid) {
			w.settle(b);
			r.response(2095, 0, what + ": payment received (" + b.ref + ").");
		} else {
			r.response(2095, 65, what + ": the payment was not completed (" + b.ref + ").");
		}
	}
}

/** An auction item: auction | id | category | title | start price | minutes | description */
final class Auction {
	final int id, category, step;
	final String title, description;
	int price, bidder, bids;
	final long ends;
	final Set<Integer> bidders = new LinkedHashSet<>();

	Auction(String[] p) {
		id = StandInServer.num(p[1]);
		category = StandInServer.num(p[2]);
		title = p[3];
		price = StandInServer.num(p[4]);
		step = Math.max(1, price / 10);
		long minutes = StandInServer.num(p[5]);
		ends = System.currentTimeMillis() + minutes * 60000L;
		description = p[6];
	}

	boolean ended() { return System.currentTimeMillis() >= ends; }

	int minutesLeft() { return (int) Math.max(0, (ends - System.currentTimeMillis()) / 60000L); }
}

/** A purchase sent to the outside billing service. */
final class Billing {
	final String ref;
	final User user;
	final int kind, item, optionType;

	Billing(String ref, User user, int kind, int item, int optionType) {
		this.ref = ref;
		this.user = user;
		this.kind = kind;
		this.item = item;
		this.optionType = optionType;
	}
}

/** One player's quiz game: quiz | id | question | answer 1..4 | right answer (1..4) */
final class QuizGame {
	final List<String[]> questions;
	final int rounds, limit, difficulty;
	final int[] jokers = { 1, 1, 1, 1 };
	int index, correct, hidden;
	long deadline = System.currentTimeMillis() + Quiz.SECONDS * 1000L;

	QuizGame(List<String[]> questions, int difficulty) {
		this.questions = new ArrayList<>(questions);
		this.rounds = questions.size();
		this.limit = (rounds + 1) / 2;
		this.difficulty = difficulty;
	}

	String[] current() { return questions.get(Math.min(index, rounds - 1)); }

	void swap(List<String[]> pool) {
		for (String[] p : pool) {
			if (!questions.contains(p)) {
				questions.set(index, p);
				hidden = 0;
				return;
			}
		}
	}
}

/** A finished quiz game. */
final class QuizRecord {
	final long id, time;
	final int userId, correct, rounds, limit, difficulty;
	final String nick;

	QuizRecord(long id, User u, QuizGame g) {
		this.id = id;
		this.time = System.currentTimeMillis();
		this.userId = u.id;
		this.nick = u.nick;
		this.correct = g.correct;
		this.rounds = g.rounds;
		this.limit = g.limit;
		this.difficulty = g.difficulty;
	}
}

final class Quiz {
	static final int ROUNDS = 5, SECONDS = 30;
	static final long OPPONENT = 1;

	/** QuizQuestion (280): the question and its four answers; a hidden answer (joker) is sent empty. */
	static StandInServer.Out question(QuizGame g) {
		String[] p = g.current();
		StandInServer.Out o = new StandInServer.Out().u(p[2]);
		for (int k = 0; k < 4; k++) o.u((g.hidden & (1 << k)) != 0 ? "" : p[3 + k]);
		return o;
	}

	static int twoWrong(String[] p, Random r) { return oneWrong(p, r) | oneWrong(p, r); }

	static int oneWrong(String[] p, Random r) {
		int right = StandInServer.num(p[7]) - 1, k;
		do k = r.nextInt(4); while (k == right);
		return 1 << k;
	}

	/** HeaderRecord: key, score, day, month, hour, minute, rounds, difficulty, text. */
	static void header(StandInServer.Out o, QuizRecord rec) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(rec.time);
		o.l(rec.id).s(rec.correct).b(c.get(Calendar.DAY_OF_MONTH)).b(c.get(Calendar.MONTH) + 1).b(c.get(Calendar.HOUR_OF_DAY)).b(c.get(Calendar.MINUTE))
				.i(rec.rounds).b(rec.difficulty).u(rec.correct >= rec.limit ? "won" : "lost");
	}

	/** PlayerEntry: name, score, (skip), rounds, difficulty, 3 options, text. */
	static void player(StandInServer.Out o, QuizRecord rec) {
		o.u(rec.nick).i(rec.correct).b(0).s(rec.rounds).b(rec.difficulty).b(rec.limit).b(0).b(0).u(rec.correct >= rec.limit ? "won" : "lost");
	}
}

/** Generated media: pictures (PNG), sounds (WAV), a JAD for games; deterministic from the item. */
final class Media {
	static int color(String[] m) { return 0x204060 + StandInServer.num(m[1]) * 0x1F3D5B & 0xFFFFFF; }

	static String money(int credits) { return String.format(Locale.ROOT, "$%d.%02d", credits / 100, credits % 100); }

	static byte[] png(int w, int h, int rgb, String text) {
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new java.awt.Color(rgb));
			g.fillRect(0, 0, w, h);
			g.setColor(java.awt.Color.WHITE);
			g.drawRect(0, 0, w - 1, h - 1);
			if (!text.isEmpty()) g.drawString(text.length() > 10 ? text.substring(0, 10) : text, 3, h / 2 + 4);
			g.dispose();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", b);
			return b.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static byte[] wav(int hz, int millis) {
		int n = 8000 * millis / 1000;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try {
			d.writeBytes("RIFF");
			d.writeInt(Integer.reverseBytes(36 + n));
			d.writeBytes("WAVEfmt ");
			d.writeInt(Integer.reverseBytes(16));
			d.writeShort(Short.reverseBytes((short) 1));
			d.writeShort(Short.reverseBytes((short) 1));
			d.writeInt(Integer.reverseBytes(8000));
			d.writeInt(Integer.reverseBytes(8000));
			d.writeShort(Short.reverseBytes((short) 1));
			d.writeShort(Short.reverseBytes((short) 8));
			d.writeBytes("data");
			d.writeInt(Integer.reverseBytes(n));
			for (int k = 0; k < n; k++) d.writeByte((int) (128 + 60 * Math.sin(2 * Math.PI * hz * k / 8000.0)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return b.toByteArray();
	}

	/** media file types: 1/8 sound, 2 video, 3 game, 6 wallpaper, 7 picture */
	static String fileName(String[] m) {
		String base = m[4].toLowerCase().replaceAll("[^a-z0-9]+", "_");
		switch (StandInServer.num(m[7])) {
		case 1: case 8: return base + ".wav";
		case 2: return base + ".3gp";
		case 3: return base + ".jad";
		default: return base + ".png";
		}
	}

	static String type(String[] m) {
		switch (StandInServer.num(m[7])) {
		case 1: case 8: return "audio/x-wav";
		case 2: return "video/3gpp";
		case 3: return "text/vnd.sun.j2me.app-descriptor";
		default: return "image/png";
		}
	}

	static byte[] bytes(String[] m) {
		switch (StandInServer.num(m[7])) {
		case 1: case 8: return wav(440 + StandInServer.num(m[1]) * 10, 1000);
		case 2: return ("stand-in video: " + m[4]).getBytes(StandardCharsets.UTF_8);
		case 3: return ("MIDlet-Name: " + m[4] + "\nMIDlet-Vendor: " + m[5] + "\nMIDlet-Version: 1.0\nMIDlet-Jar-URL: game.jar\nMIDlet-Jar-Size: 0\n").getBytes(StandardCharsets.UTF_8);
		default: return png(128, 128, color(m), m[4]);
		}
	}
}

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
			// key text (Base64), timestamp, then where the entry server is, for HTTP and for the socket
			return text(Base64.getEncoder().encodeToString(StandInServer.randomBytes(16)) + "\n" + w.stamp() + "\nHTTP;"
					+ srv.httpAddress(host) + "\nTCP-PACKET;" + srv.tcpAddress(host) + "\n");
		}
		if (path.startsWith("/icterms")) return new Page("text/plain; charset=iso-8859-1",
				w.seed.text("terms", "Terms and conditions.").getBytes(StandardCharsets.ISO_8859_1));
		if (path.equals("/standin/paid")) {
			w.billing.put(h.param("ref"), Boolean.TRUE);
			return text("paid " + h.param("ref"));
		}
		if (path.equals("/standin/gameport")) { // the game socket port stops listening (the client's socket test then fails)
			if (srv.sockets.size() > 1) srv.sockets.remove(1).close();
			return text("game port " + srv.tcpPort + " closed");
		}
		if (path.equals("/standin/sms")) return text(w.sms(h.param("to"), h.param("text")) ? "activated" : "no match");
		if (path.equals("/standin/visit")) { // another citizen stands on a city map (map id, x, y) and may say a line there
			User u = w.byLogin(String.valueOf(h.param("login")));
			if (u == null) return null;
			Session s = w.sessions.containsKey(u.id) ? w.sessions.get(u.id) : w.login(u, new byte[16]);
			s.city = StandInServer.num(h.param("map"));
			s.x = StandInServer.num(h.param("x"));
			s.y = StandInServer.num(h.param("y"));
			s.onMap = true;
			if (h.param("text") != null) w.chat.add(new Object[] { ++w.chatSeq, s.city, u.nick, h.param("text"), u.id });
			return text(u.nick + " on map " + s.city);
		}
		if (path.equals("/standin/build")) { // a newer build is out (newest, its version) and the lowest build still let in
			w.newestBuild = StandInServer.num(h.param("newest"));
			w.newestVersion = h.param("version");
			w.lowestBuild = StandInServer.num(h.param("lowest"));
			return text("newest " + w.newestBuild + " (" + w.newestVersion + "), lowest " + w.lowestBuild);
		}
		String[] seg = path.split("/");
		if (path.startsWith("/download/") && seg.length == 4) { // /download/<user>/<file>: an item the user owns
			User u = w.users.get(StandInServer.num(seg[2]));
			if (u == null) return null;
			for (int id : u.content) {
				String[] m = Game.find(w.seed.all("media"), id);
				if (m != null && Media.fileName(m).equals(seg[3])) return new Page(Media.type(m), Media.bytes(m));
			}
			return null;
		}
		if (path.startsWith("/photo/") && seg.length == 3) { // /photo/<user>.jpg|png: the uploaded photo, or a placeholder
			User u = w.users.get(StandInServer.num(seg[2].replaceAll("\\..*", "")));
			if (u == null) return null;
			return u.photo != null ? new Page(u.photoType, u.photo) : new Page("image/png", Media.png(48, 48, 0x808080, "?"));
		}
		if (path.startsWith("/upload/") && h.method.equals("POST")) { // multipart photo upload (HttpUpload), token from request 2087
			Integer id = w.uploads.remove(seg.length > 2 ? seg[2] : "");
			User u = id == null ? null : w.users.get(id);
			if (u == null) return text("ERROR: unknown upload");
			String type = String.valueOf(h.headers.get("content-type"));
			int bi = type.indexOf("boundary=");
			byte[] file = bi < 0 ? h.body : multipartFile(h.body, type.substring(bi + 9));
			if (file == null || file.length == 0) return text("ERROR: no file");
			java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(new ByteArrayInputStream(file));
			if (in != null && (in.getWidth() > 64 || in.getHeight() > 64)) { // kept at the size of the profile's photo slot (64x64, no_photo_big): MIDP 2.0 can't scale
				double f = Math.min(64.0 / in.getWidth(), 64.0 / in.getHeight());
				java.awt.image.BufferedImage out = new java.awt.image.BufferedImage((int) (in.getWidth() * f), (int) (in.getHeight() * f), java.awt.image.BufferedImage.TYPE_INT_RGB);
				out.createGraphics().drawImage(in.getScaledInstance(out.getWidth(), out.getHeight(), java.awt.Image.SCALE_SMOOTH), 0, 0, null);
				ByteArrayOutputStream scaled = new ByteArrayOutputStream();
				javax.imageio.ImageIO.write(out, "jpg", scaled);
				file = scaled.toByteArray();
			}
			u.photo = file;
			u.photoType = file.length > 3 && file[1] == 'P' && file[2] == 'N' ? "image/png" : "image/jpeg";
			StandInServer.log("photo of " + u.login + ": " + file.length + " bytes");
			return text("OK");
		}
		if (path.startsWith("/maps/")) { // a city map file drawn for the stand-in: stubs/server/<City>_<level>.cit
			for (String[] c : w.seed.all("city")) {
				File drawn = new File(srv.dir, c[2] + "_" + c[8] + ".cit");
				if (path.substring(6).equalsIgnoreCase(c[5] + "_" + c[8] + ".cit") && drawn.isFile()) return new Page("application/octet-stream", Files.readAllBytes(drawn.toPath()));
			}
		}
		return null;
	}

	/** The content of the first file part of a multipart/form-data body. */
	static byte[] multipartFile(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String mark = "--" + boundary;
		int start = text.indexOf(mark);
		while (start >= 0) {
			int head = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf(mark, start + mark.length());
			if (head < 0) return null;
			if (text.substring(start, head).contains("filename=")) {
				int end = next < 0 ? text.length() : next;
				if (end >= 2 && text.startsWith("\r\n", end - 2)) end -= 2;
				return Arrays.copyOfRange(body, head + 4, Math.max(head + 4, end));
			}
			start = next;
		}
		return null;
	}
}
