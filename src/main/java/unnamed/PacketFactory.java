package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * Builds every request the client sends. Each request is its 2-byte request type (NetClient
 * reads it into the frame's slot table and strips it), then its arguments in order, written
 * with DataOutputStream: int/short/byte/long as such, String = writeUTF, byte[] and int[] =
 * a u16 count then the elements (a null byte[] is written as count 0).
 * userId, sessionId (a, b) = the session pair (GameSettings.getUserId(), getSessionId()).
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

	private static PacketFactory pair(int type, int userId, int sessionId) throws IOException {
		return new PacketFactory(type).i(userId).i(sessionId);
	}

	// ---- entry server (GameView.openConnection(true)) ----

	// type 1: key exchange (byte[] RSA block)
	public static byte[] createKeyExchange(byte[] block) throws IOException {
		return new PacketFactory(1).data(block).done();
	}

	// type 2: login (byte[] encrypted, long serverTimestamp, UTF midletVersion, int handsetCode, int buildVersion)
	public static byte[] createLogin(byte[] encrypted, long timestamp, String version, int handsetCode, int buildVersion) throws IOException {
		return new PacketFactory(2).data(encrypted).l(timestamp).utf(version).i(handsetCode).i(buildVersion).done();
	}

	// type 3: registration (byte[] encrypted, long serverTimestamp)
	public static byte[] createRegistration(byte[] encrypted, long timestamp) throws IOException {
		return new PacketFactory(3).data(encrypted).l(timestamp).done();
	}

	// type 4: handset choice (int handsetId)
	public static byte[] createHandsetChoice(int handsetId) throws IOException {
		return new PacketFactory(4).i(handsetId).done();
	}

	// type 5: handset model (UTF "Make:handsetCode")
	public static byte[] createHandsetModel(String model) throws IOException {
		return new PacketFactory(5).utf(model).done();
	}

	// type 6: login/nick check (UTF login, UTF nick, UTF extra)
	public static byte[] createNameCheck(String login, String nick, String extra) throws IOException {
		return new PacketFactory(6).utf(login).utf(nick).utf(extra).done();
	}

	// type 7: country list (int countryIndex)
	public static byte[] createCountryPacket(int countryIndex) throws IOException {
		return new PacketFactory(7).i(countryIndex).done();
	}

	// ---- session requests: (int userId, int sessionId) first ----

	// type 2048: logout (userId, sessionId), MapScreen, LobbyMenuScreen and iCMidlet on exit
	public static byte[] createQuit(int userId, int sessionId) throws IOException {
		return pair(2048, userId, sessionId).done();
	}

	// type 2049: keep-alive (userId, sessionId), KeepAliveTimer; coalesced by NetClient
	public static byte[] createKeepAlive(int userId, int sessionId) throws IOException {
		return pair(2049, userId, sessionId).done();
	}

	// type 2050: key/pause notice (userId, sessionId, byte key)
	public static byte[] createKeyPacket(int userId, int sessionId, byte key) throws IOException {
		return pair(2050, userId, sessionId).b(key).done();
	}

	// type 2051: suspend map (userId, sessionId)
	public static byte[] createSuspend(int userId, int sessionId) throws IOException {
		return pair(2051, userId, sessionId).done();
	}

	// type 2052: timer tick (userId, sessionId), GameView; coalesced by NetClient
	public static byte[] createTimerPacket(int userId, int sessionId) throws IOException {
		return pair(2052, userId, sessionId).done();
	}

	// type 2053: exit map (userId, sessionId)
	public static byte[] createExitRequest(int userId, int sessionId) throws IOException {
		return pair(2053, userId, sessionId).done();
	}

	// type 2054: enter map (userId, sessionId, short x, short y, byte score, byte lastQuestion, byte kind, short size, int[] ids, byte award)
	public static byte[] createEnterMap(int userId, int sessionId, short x, short y, byte score, byte last, byte kind, short size, int[] ids, byte award) throws IOException {
		return pair(2054, userId, sessionId).s(x).s(y).b(score).b(last).b(kind).s(size).ints(ids).b(award).done();
	}

	// type 2055: use item (userId, sessionId, int itemId)
	public static byte[] createUseItem(int userId, int sessionId, int itemId) throws IOException {
		return pair(2055, userId, sessionId).i(itemId).done();
	}

	// type 2056: lobby list (userId, sessionId)
	public static byte[] createListPacket(int userId, int sessionId) throws IOException {
		return pair(2056, userId, sessionId).done();
	}

	// type 2057: join game server (userId, sessionId, short width, short height, int buildVersion, int handsetCode)
	public static byte[] createJoinPacket(int userId, int sessionId, short width, short height, int buildVersion, int handsetCode) throws IOException {
		return pair(2057, userId, sessionId).s(width).s(height).i(buildVersion).i(handsetCode).done();
	}

	// type 2058: bank list (userId, sessionId)
	public static byte[] createConnectPacket(int userId, int sessionId) throws IOException {
		return pair(2058, userId, sessionId).done();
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

	// type 2061: rank session (userId, sessionId, long sessionKey, byte flag)
	public static byte[] createRequest(int userId, int sessionId, long key, byte flag) throws IOException {
		return pair(2061, userId, sessionId).l(key).b(flag).done();
	}

	// type 2062: session list (userId, sessionId)
	public static byte[] createSessionRequest(int userId, int sessionId) throws IOException {
		return pair(2062, userId, sessionId).done();
	}

	// type 2063: status (userId, sessionId)
	public static byte[] createStatusRequest(int userId, int sessionId) throws IOException {
		return pair(2063, userId, sessionId).done();
	}

	// type 2064: slot list (userId, sessionId, byte kind, byte page)
	public static byte[] createRequestPacket(int userId, int sessionId, byte kind, byte page) throws IOException {
		return pair(2064, userId, sessionId).b(kind).b(page).done();
	}

	// type 2065: media search (userId, sessionId, short mediaType, short categoryId, UTF query, UTF anchor, int pageSize, byte after, byte mode)
	public static byte[] createSearchPacket(int userId, int sessionId, short mediaType, short categoryId, String query, String anchor, int pageSize, byte after, byte mode) throws IOException {
		return pair(2065, userId, sessionId).s(mediaType).s(categoryId).utf(query).utf(anchor).i(pageSize).b(after).b(mode).done();
	}

	// type 2066: select (userId, sessionId, int id, int value); MediaSearchScreen and AuctionScreen
	public static byte[] createSelectPacket(int userId, int sessionId, int id, int value) throws IOException {
		return pair(2066, userId, sessionId).i(id).i(value).done();
	}

	// type 2067: auction list (userId, sessionId, int categoryId, int page, int pageSize)
	public static byte[] createAuctionPageRequest(int userId, int sessionId, int categoryId, int page, int pageSize) throws IOException {
		return pair(2067, userId, sessionId).i(categoryId).i(page).i(pageSize).done();
	}

	// type 2068: auction action (userId, sessionId, int categoryId, int itemId, int bidId, byte action)
	public static byte[] createAuctionAction(int userId, int sessionId, int categoryId, int itemId, int bidId, byte action) throws IOException {
		return pair(2068, userId, sessionId).i(categoryId).i(itemId).i(bidId).b(action).done();
	}

	// type 2091: auction bid (userId, sessionId, int categoryId, int itemId, int bidId, byte action, int amount)
	public static byte[] createBid(int userId, int sessionId, int categoryId, int itemId, int bidId, byte action, int amount) throws IOException {
		return pair(2091, userId, sessionId).i(categoryId).i(itemId).i(bidId).b(action).i(amount).done();
	}

	// type 2101: a page of friends to pick a recipient from (userId, sessionId, int page, int pageSize)
	public static byte[] createRecipientPageRequest(int userId, int sessionId, int page, int pageSize) throws IOException {
		return pair(2101, userId, sessionId).i(page).i(pageSize).done();
	}

	// type 2069: auction list D (userId, sessionId, int from, int count)
	public static byte[] createPacketD(int userId, int sessionId, int from, int count) throws IOException {
		return pair(2069, userId, sessionId).i(from).i(count).done();
	}

	// type 2070: auction list E (userId, sessionId, int from, int count)
	public static byte[] createPacketE(int userId, int sessionId, int from, int count) throws IOException {
		return pair(2070, userId, sessionId).i(from).i(count).done();
	}

	// type 2071: auction list G (userId, sessionId, int from, int count)
	public static byte[] createPacketG(int userId, int sessionId, int from, int count) throws IOException {
		return pair(2071, userId, sessionId).i(from).i(count).done();
	}

	// type 2076: account login (userId, sessionId, UTF name, UTF password)
	public static byte[] createLoginPacket(int userId, int sessionId, String name, String password) throws IOException {
		return pair(2076, userId, sessionId).utf(name).utf(password).done();
	}

	// type 2073: chat line (userId, sessionId, int channel, UTF text)
	public static byte[] createChatLine(int userId, int sessionId, int channel, String text) throws IOException {
		return pair(2073, userId, sessionId).i(channel).utf(text).done();
	}

	// type 2093: message (userId, sessionId, int recipientId, int kind, UTF text, long extra), ComposeScreen and FriendScreen
	public static byte[] createMessage(int userId, int sessionId, int recipientId, int kind, String text, long extra) throws IOException {
		return pair(2093, userId, sessionId).i(recipientId).i(kind).utf(text).l(extra).done();
	}

	// type 2072: remove friend (userId, sessionId, int friendId)
	public static byte[] removeFriend(int userId, int sessionId, int friendId) throws IOException {
		return pair(2072, userId, sessionId).i(friendId).done();
	}

	// type 2074: profile (userId, sessionId, int memberId)
	public static byte[] createProfileRequest(int userId, int sessionId, int memberId) throws IOException {
		return pair(2074, userId, sessionId).i(memberId).done();
	}

	// type 2096: people search (userId, sessionId, UTF city, UTF region, UTF nick, byte ageMin, byte ageMax, int body, int origin, int smoker, int drinker, int page, int pageSize, byte first)
	public static byte[] createSearchPacket(int userId, int sessionId, String city, String region, String nick, byte ageMin, byte ageMax, int body, int origin, int smoker, int drinker, int page, int pageSize, byte first) throws IOException {
		return pair(2096, userId, sessionId).utf(city).utf(region).utf(nick).b(ageMin).b(ageMax).i(body).i(origin).i(smoker).i(drinker).i(page).i(pageSize).b(first).done();
	}

	// type 2075: a page of the friend list (userId, sessionId, int page, int pageSize)
	public static byte[] createFriendsPageRequest(int userId, int sessionId, int page, int pageSize) throws IOException {
		return pair(2075, userId, sessionId).i(page).i(pageSize).done();
	}

	// type 2077: the people search form's choices (userId, sessionId)
	public static byte[] createSearchChoicesRequest(int userId, int sessionId) throws IOException {
		return pair(2077, userId, sessionId).done();
	}

	// type 2087: photo (userId, sessionId, int kind, UTF name); kind 1 = set avatar, 2 = photo
	public static byte[] createPhotoRequest(int userId, int sessionId, int kind, String name) throws IOException {
		return pair(2087, userId, sessionId).i(kind).utf(name).done();
	}

	// type 2082: profile update (userId, sessionId, UTF name, UTF surname, int day, int month, int year, int skin, UTF disclosure, int hairColor, int eyeColor, int country)
	public static byte[] createProfileUpdate(int userId, int sessionId, String name, String surname, int day, int month, int year, int skin, String disclosure, int hairColor, int eyeColor, int country) throws IOException {
		return pair(2082, userId, sessionId).utf(name).utf(surname).i(day).i(month).i(year).i(skin).utf(disclosure).i(hairColor).i(eyeColor).i(country).done();
	}

	// type 2078: own profile (userId, sessionId, byte kind, byte page)
	public static byte[] createProfileQuery(int userId, int sessionId, byte kind, byte page) throws IOException {
		return pair(2078, userId, sessionId).b(kind).b(page).done();
	}

	// type 2079: quiz join (userId, sessionId, byte kind, byte page)
	public static byte[] createJoinRequest(int userId, int sessionId, byte kind, byte page) throws IOException {
		return pair(2079, userId, sessionId).b(kind).b(page).done();
	}

	// type 2080: quiz mode (userId, sessionId, byte difficulty)
	public static byte[] createModeRequest(int userId, int sessionId, byte difficulty) throws IOException {
		return pair(2080, userId, sessionId).b(difficulty).done();
	}

	// type 2081: quiz answer (userId, sessionId, int answerId)
	public static byte[] createAnswerRequest(int userId, int sessionId, int answerId) throws IOException {
		return pair(2081, userId, sessionId).i(answerId).done();
	}

	// type 2083: quiz challenge (userId, sessionId, long opponentId, byte difficulty)
	public static byte[] createChallengeRequest(int userId, int sessionId, long opponentId, byte difficulty) throws IOException {
		return pair(2083, userId, sessionId).l(opponentId).b(difficulty).done();
	}

	// type 2084: quiz option (userId, sessionId, int stat, int value)
	public static byte[] createOptionRequest(int userId, int sessionId, int stat, int value) throws IOException {
		return pair(2084, userId, sessionId).i(stat).i(value).done();
	}

	// type 2085: quiz quit (userId, sessionId)
	public static byte[] createQuitRequest(int userId, int sessionId) throws IOException {
		return pair(2085, userId, sessionId).done();
	}

	// type 2086: avatar choice (userId, sessionId, int avatarId)
	public static byte[] createAvatarChoice(int userId, int sessionId, int avatarId) throws IOException {
		return pair(2086, userId, sessionId).i(avatarId).done();
	}

	// type 2088: operator services (userId, sessionId, int operatorId)
	public static byte[] servicesRequest(int userId, int sessionId, int operatorId) throws IOException {
		return pair(2088, userId, sessionId).i(operatorId).done();
	}

	// type 2089: categories (userId, sessionId, byte kind)
	public static byte[] categoriesRequest(int userId, int sessionId, byte kind) throws IOException {
		return pair(2089, userId, sessionId).b(kind).done();
	}

	// type 2090: download file list (userId, sessionId)
	public static byte[] createFileListPacket(int userId, int sessionId) throws IOException {
		return pair(2090, userId, sessionId).done();
	}

	// type 2092: mailbox, the received messages (userId, sessionId); answered by MailMessage (302) sections, then a 306
	public static byte[] createMailboxRequest(int userId, int sessionId) throws IOException {
		return pair(2092, userId, sessionId).done();
	}

	// type 2094: my account (userId, sessionId); answered by AccountInfo (301)
	public static byte[] createAccountRequest(int userId, int sessionId) throws IOException {
		return pair(2094, userId, sessionId).done();
	}

	// type 2095: purchase (a, b, int kind, byte[] data, int payment option type, byte[] payment option data), MenuScreen
	public static byte[] createPurchasePacket(int a, int b, int kind, byte[] data, int optionType, byte[] optionData) throws IOException {
		return pair(2095, a, b).i(kind).data(data).i(optionType).data(optionData).done();
	}
}
