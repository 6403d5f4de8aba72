package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * Builds every request the client sends. Each request is its 2-byte request type (Connection2
 * reads it into the frame's slot table and strips it), then its arguments in order, written
 * with DataOutputStream: int/short/byte/long as such, String = writeUTF, byte[] and int[] =
 * a u16 count then the elements (a null byte[] is written as count 0).
 * a, b = the session pair (GameSettings.getUserId(), getSessionId()).
 */
public final class PacketFactory {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	private PacketFactory(int type) throws IOException {
		out.writeShort(type);
	}

	private PacketFactory i(int value) throws IOException {
		out.writeInt(value);
		return this;
	}

	private PacketFactory s(short value) throws IOException {
		out.writeShort(value);
		return this;
	}

	private PacketFactory b(byte value) throws IOException {
		out.writeByte(value);
		return this;
	}

	private PacketFactory l(long value) throws IOException {
		out.writeLong(value);
		return this;
	}

	private PacketFactory utf(String value) throws IOException {
		out.writeUTF(value);
		return this;
	}

	private PacketFactory data(byte[] value) throws IOException {
		int n = value == null ? 0 : value.length;
		out.writeShort(n);
		out.write(value == null ? new byte[0] : value, 0, n);
		return this;
	}

	private PacketFactory ints(int[] value) throws IOException {
		out.writeShort(value.length);
		for (int k = 0; k < value.length; k++) {
			out.writeInt(value[k]);
		}
		return this;
	}

	private byte[] done() throws IOException {
		out.flush();
		return bytes.toByteArray();
	}

	private static PacketFactory pair(int type, int a, int b) throws IOException {
		return new PacketFactory(type).i(a).i(b);
	}

	// ---- entry server (GameView.openConnection(true)) ----

	// type 1: key exchange (byte[] RSA block)
	public static byte[] build(byte[] block) throws IOException {
		return new PacketFactory(1).data(block).done();
	}

	// type 1: key exchange (byte[] RSA block), RegistrationScreen's name for build(byte[])
	public static byte[] createPacket(byte[] block) throws IOException {
		return build(block);
	}

	// type 2: login (byte[] encrypted, long serverTimestamp, UTF midletVersion, int handsetCode, int buildVersion)
	public static byte[] build(byte[] encrypted, long timestamp, String version, int handsetCode, int buildVersion) throws IOException {
		return new PacketFactory(2).data(encrypted).l(timestamp).utf(version).i(handsetCode).i(buildVersion).done();
	}

	// type 3: registration (byte[] encrypted, long serverTimestamp)
	public static byte[] createPacket(byte[] encrypted, long timestamp) throws IOException {
		return new PacketFactory(3).data(encrypted).l(timestamp).done();
	}

	// type 4: handset choice (int handsetId)
	public static byte[] build(int handsetId) throws IOException {
		return new PacketFactory(4).i(handsetId).done();
	}

	// type 5: handset model (UTF "Make:handsetCode")
	public static byte[] build(String model) throws IOException {
		return new PacketFactory(5).utf(model).done();
	}

	// type 6: login/nick check (UTF login, UTF nick, UTF extra)
	public static byte[] createPacket(String login, String nick, String extra) throws IOException {
		return new PacketFactory(6).utf(login).utf(nick).utf(extra).done();
	}

	// type 7: country list (int countryIndex)
	public static byte[] createCountryPacket(int countryIndex) throws IOException {
		return new PacketFactory(7).i(countryIndex).done();
	}

	// ---- session requests: (int a, int b) first ----

	// type 2048: logout (a, b), MainScreen2
	public static byte[] createResultPacket(int a, int b) throws IOException {
		return pair(2048, a, b).done();
	}

	// type 2048: logout (a, b), MapScreen
	public static byte[] createQuit(int a, int b) throws IOException {
		return pair(2048, a, b).done();
	}

	// type 2048: logout on exit (a, b), iCMidlet
	public static byte[] createScorePacket(int a, int b) throws IOException {
		return pair(2048, a, b).done();
	}

	// type 2049: keep-alive (a, b), RepaintTimer; coalesced by Connection2
	public static byte[] createPacket(int a, int b) throws IOException {
		return pair(2049, a, b).done();
	}

	// type 2050: key/pause notice (a, b, byte key)
	public static byte[] createKeyPacket(int a, int b, byte key) throws IOException {
		return pair(2050, a, b).b(key).done();
	}

	// type 2051: suspend map (a, b)
	public static byte[] createSuspend(int a, int b) throws IOException {
		return pair(2051, a, b).done();
	}

	// type 2052: timer tick (a, b), GameView; coalesced by Connection2
	public static byte[] createTimerPacket(int a, int b) throws IOException {
		return pair(2052, a, b).done();
	}

	// type 2053: exit map (a, b)
	public static byte[] createExitRequest(int a, int b) throws IOException {
		return pair(2053, a, b).done();
	}

	// type 2054: enter map (a, b, short x, short y, byte score, byte lastQuestion, byte kind, short size, int[] ids, byte award)
	public static byte[] createEnterMap(int a, int b, short x, short y, byte score, byte last, byte kind, short size, int[] ids, byte award) throws IOException {
		return pair(2054, a, b).s(x).s(y).b(score).b(last).b(kind).s(size).ints(ids).b(award).done();
	}

	// type 2055: use item (a, b, int itemId)
	public static byte[] createUseItem(int a, int b, int itemId) throws IOException {
		return pair(2055, a, b).i(itemId).done();
	}

	// type 2056: lobby list (a, b)
	public static byte[] createListPacket(int a, int b) throws IOException {
		return pair(2056, a, b).done();
	}

	// type 2057: join game server (a, b, short width, short height, int buildVersion, int handsetCode)
	public static byte[] createJoinPacket(int a, int b, short width, short height, int buildVersion, int handsetCode) throws IOException {
		return pair(2057, a, b).s(width).s(height).i(buildVersion).i(handsetCode).done();
	}

	// type 2058: bank list (a, b)
	public static byte[] createConnectPacket(int a, int b) throws IOException {
		return pair(2058, a, b).done();
	}

	// type 2059: payment query (a, b, int kind, byte[] data); kind 5 = bank (ConnectScreen)
	public static byte[] createPacket(int a, int b, int kind, byte[] data) throws IOException {
		return pair(2059, a, b).i(kind).data(data).done();
	}

	// type 2059: payment query (a, b, int kind, byte[] data); kind 2 = payment step (PaymentScreen)
	public static byte[] create(int a, int b, int kind, byte[] data) throws IOException {
		return createPacket(a, b, kind, data);
	}

	// type 2059: payment query (a, b, int kind, byte[] data); kind 3/4 = slot (ServerListForm)
	public static byte[] createQueryPacket(int a, int b, int kind, byte[] data) throws IOException {
		return createPacket(a, b, kind, data);
	}

	// type 2060: payment steps (a, b, byte kind)
	public static byte[] createRequest(int a, int b, byte kind) throws IOException {
		return pair(2060, a, b).b(kind).done();
	}

	// type 2061: rank session (a, b, long sessionKey, byte flag)
	public static byte[] createRequest(int a, int b, long key, byte flag) throws IOException {
		return pair(2061, a, b).l(key).b(flag).done();
	}

	// type 2062: session list (a, b)
	public static byte[] createSessionRequest(int a, int b) throws IOException {
		return pair(2062, a, b).done();
	}

	// type 2063: status (a, b)
	public static byte[] createStatusRequest(int a, int b) throws IOException {
		return pair(2063, a, b).done();
	}

	// type 2064: slot list (a, b, byte kind, byte page)
	public static byte[] createRequestPacket(int a, int b, byte kind, byte page) throws IOException {
		return pair(2064, a, b).b(kind).b(page).done();
	}

	// type 2065: server search (a, b, short version, short port, UTF host, UTF title, int pageSize, byte fromType, byte mode)
	public static byte[] createSearchPacket(int a, int b, short version, short port, String host, String title, int pageSize, byte fromType, byte mode) throws IOException {
		return pair(2065, a, b).s(version).s(port).utf(host).utf(title).i(pageSize).b(fromType).b(mode).done();
	}

	// type 2066: select (a, b, int id, int value); ServerBrowseScreen and AuctionScreen
	public static byte[] createSelectPacket(int a, int b, int id, int value) throws IOException {
		return pair(2066, a, b).i(id).i(value).done();
	}

	// type 2067: auction list (a, b, int userId, int page, int pageSize)
	public static byte[] createPacket(int a, int b, int userId, int page, int pageSize) throws IOException {
		return pair(2067, a, b).i(userId).i(page).i(pageSize).done();
	}

	// type 2068: auction action (a, b, int userId, int filter, int bidId, byte action)
	public static byte[] createPacket(int a, int b, int userId, int filter, int bidId, byte action) throws IOException {
		return pair(2068, a, b).i(userId).i(filter).i(bidId).b(action).done();
	}

	// type 2091: auction bid (a, b, int userId, int filter, int bidId, byte action, int amount)
	public static byte[] createPacket(int a, int b, int userId, int filter, int bidId, byte action, int amount) throws IOException {
		return pair(2091, a, b).i(userId).i(filter).i(bidId).b(action).i(amount).done();
	}

	// type 2101: card (a, b, int cardId, int kind)
	public static byte[] createCardPacket(int a, int b, int cardId, int kind) throws IOException {
		return pair(2101, a, b).i(cardId).i(kind).done();
	}

	// type 2069: news D (a, b, int news, int count)
	public static byte[] createPacketD(int a, int b, int news, int count) throws IOException {
		return pair(2069, a, b).i(news).i(count).done();
	}

	// type 2070: news E (a, b, int news, int count)
	public static byte[] createPacketE(int a, int b, int news, int count) throws IOException {
		return pair(2070, a, b).i(news).i(count).done();
	}

	// type 2071: news G (a, b, int news, int count)
	public static byte[] createPacketG(int a, int b, int news, int count) throws IOException {
		return pair(2071, a, b).i(news).i(count).done();
	}

	// type 2076: account login (a, b, UTF name, UTF password)
	public static byte[] createLoginPacket(int a, int b, String name, String password) throws IOException {
		return pair(2076, a, b).utf(name).utf(password).done();
	}

	// type 2073: chat line (a, b, int channel, UTF text)
	public static byte[] createPacket(int a, int b, int channel, String text) throws IOException {
		return pair(2073, a, b).i(channel).utf(text).done();
	}

	// type 2093: message (a, b, int userId, int kind, UTF text, long extra), ComposeScreen
	public static byte[] createMessage(int a, int b, int userId, int kind, String text, long extra) throws IOException {
		return pair(2093, a, b).i(userId).i(kind).utf(text).l(extra).done();
	}

	// type 2093: message (a, b, int userId, int kind, UTF text, long extra), FriendScreen
	public static byte[] createMessagePacket(int a, int b, int userId, int kind, String text, long extra) throws IOException {
		return createMessage(a, b, userId, kind, text, extra);
	}

	// type 2072: remove friend (a, b, int userId)
	public static byte[] removeFriend(int a, int b, int userId) throws IOException {
		return pair(2072, a, b).i(userId).done();
	}

	// type 2074: profile (a, b, int userId)
	public static byte[] createProfileRequest(int a, int b, int userId) throws IOException {
		return pair(2074, a, b).i(userId).done();
	}

	// type 2096: people search (a, b, UTF city, UTF region, UTF nick, byte ageMin, byte ageMax, int body, int origin, int smoker, int drinker, int page, int pageSize, byte first)
	public static byte[] createSearchPacket(int a, int b, String city, String region, String nick, byte ageMin, byte ageMax, int body, int origin, int smoker, int drinker, int page, int pageSize, byte first) throws IOException {
		return pair(2096, a, b).utf(city).utf(region).utf(nick).b(ageMin).b(ageMax).i(body).i(origin).i(smoker).i(drinker).i(page).i(pageSize).b(first).done();
	}

	// type 2075: photo list (a, b, int page, int pageSize)
	public static byte[] createPhotoAction(int a, int b, int page, int pageSize) throws IOException {
		return pair(2075, a, b).i(page).i(pageSize).done();
	}

	// type 2077: friend list (a, b)
	public static byte[] createFriendListPacket(int a, int b) throws IOException {
		return pair(2077, a, b).done();
	}

	// type 2087: photo (a, b, int kind, UTF name); kind 1 = set avatar, 2 = photo
	public static byte[] createPhotoRequest(int a, int b, int kind, String name) throws IOException {
		return pair(2087, a, b).i(kind).utf(name).done();
	}

	// type 2082: profile update (a, b, UTF name, UTF surname, int day, int month, int year, int skin, UTF disclosure, int hairColor, int eyeColor, int hairLength)
	public static byte[] createProfileUpdate(int a, int b, String name, String surname, int day, int month, int year, int skin, String disclosure, int hairColor, int eyeColor, int hairLength) throws IOException {
		return pair(2082, a, b).utf(name).utf(surname).i(day).i(month).i(year).i(skin).utf(disclosure).i(hairColor).i(eyeColor).i(hairLength).done();
	}

	// type 2078: own profile (a, b, byte kind, byte page)
	public static byte[] createProfileQuery(int a, int b, byte kind, byte page) throws IOException {
		return pair(2078, a, b).b(kind).b(page).done();
	}

	// type 2079: quiz join (a, b, byte kind, byte page)
	public static byte[] createJoinRequest(int a, int b, byte kind, byte page) throws IOException {
		return pair(2079, a, b).b(kind).b(page).done();
	}

	// type 2080: quiz mode (a, b, byte difficulty)
	public static byte[] createModeRequest(int a, int b, byte difficulty) throws IOException {
		return pair(2080, a, b).b(difficulty).done();
	}

	// type 2081: quiz answer (a, b, int answerId)
	public static byte[] createAnswerRequest(int a, int b, int answerId) throws IOException {
		return pair(2081, a, b).i(answerId).done();
	}

	// type 2083: quiz challenge (a, b, long userId, byte difficulty)
	public static byte[] createChallengeRequest(int a, int b, long userId, byte difficulty) throws IOException {
		return pair(2083, a, b).l(userId).b(difficulty).done();
	}

	// type 2084: quiz option (a, b, int stat, int value)
	public static byte[] createOptionRequest(int a, int b, int stat, int value) throws IOException {
		return pair(2084, a, b).i(stat).i(value).done();
	}

	// type 2085: quiz quit (a, b)
	public static byte[] createQuitRequest(int a, int b) throws IOException {
		return pair(2085, a, b).done();
	}

	// type 2086: avatar choice (a, b, int avatarId)
	public static byte[] create(int a, int b, int avatarId) throws IOException {
		return pair(2086, a, b).i(avatarId).done();
	}

	// type 2088: operator services (a, b, int operatorId)
	public static byte[] servicesRequest(int a, int b, int operatorId) throws IOException {
		return pair(2088, a, b).i(operatorId).done();
	}

	// type 2089: categories (a, b, byte kind)
	public static byte[] categoriesRequest(int a, int b, byte kind) throws IOException {
		return pair(2089, a, b).b(kind).done();
	}

	// type 2090: download file list (a, b)
	public static byte[] createFileListPacket(int a, int b) throws IOException {
		return pair(2090, a, b).done();
	}

	// type 2092: mailbox, the received messages (a, b); answered by FileInfoMessage (302) sections, then a 306
	public static byte[] createMailboxRequest(int a, int b) throws IOException {
		return pair(2092, a, b).done();
	}

	// type 2094: my account (a, b); answered by SavedRecord (301)
	public static byte[] createAccountRequest(int a, int b) throws IOException {
		return pair(2094, a, b).done();
	}

	// type 2095: purchase (a, b, int kind, byte[] data, int payment option type, byte[] payment option data), MenuScreen
	public static byte[] createPurchasePacket(int a, int b, int kind, byte[] data, int optionType, byte[] optionData) throws IOException {
		return pair(2095, a, b).i(kind).data(data).i(optionType).data(optionData).done();
	}
}
