package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameSettings {
	private static int defaultHandsetCode = 253;
	private static String defaultManufacturer = "Nokia";
	private static String defaultModel = "N73";
	private static int handsetCode = defaultHandsetCode;
	private static String manufacturer = defaultManufacturer;
	private static String model = defaultModel;
	public static String accessPointUrl = "";
	public static String initDataUrl = "";
	private static GameSettings instance = null;
	private byte connectionType = -1;
	private int configVersion;
	private String nickname = "";
	private Random random = new Random();
	private CodedLabel[] items = new CodedLabel[0];
	private CodedLabel[] itemsBackup;
	private String welcomeText = "";
	private String[] rootPaths = null;
	private Hashtable stringTable = new Hashtable();
	private Hashtable textEntries = new Hashtable();
	private static int buildVersion = 272;
	private static String httpUrl = "";
	private static String tcpUrl = "";
	private int cityIndex;
	private static byte[] configBytes;
	private static long serverTimestamp;
	private String lobbyUrl;
	private boolean rememberMe;
	private String userName;
	private String password;
	private String chosenPath;
	private static String defaultImagesPath = "/c:/DATA/IMAGES/";
	private static String soundsPath = "/c:/DATA/SOUNDS/";
	private static String videosPath = "/c:/DATA/VIDEOS/";
	private static String imagesPath = "/c:/DATA/IMAGES/";
	private static String backgroundsPath = "/c:/DATA/IMAGES/BACKGROUNDS/";
	private int avatarId;
	private short savedX;
	private short savedY;
	private int mapId;
	private City currentCity;
	private City[] cities;
	private CodedLabel selectedItem;
	private String playerName;
	private QuizSession[] sessions;
	private MediaType[] mediaTypes;
	private MediaCategory[] mediaCategories;
	private Reward[] rewards;
	private PowerUp[] powerUps;
	private IdName[] operators;
	private String statusText;
	private int userId;
	private int sessionId;
	private int streak;
	private boolean paused;
	private boolean justRegistered;
	private boolean showWelcome;
	private Vector records;
	private Vector topScores;
	private Vector favorites;

	public static String getDefaultImagesPath() {
		return defaultImagesPath;
	}

	public static String getSoundsPath() {
		return soundsPath;
	}

	public static String getVideosPath() {
		return videosPath;
	}

	public static String getImagesPath() {
		return imagesPath;
	}

	public static String getBackgroundsPath() {
		return backgroundsPath;
	}

	public final boolean isShowWelcome() {
		return showWelcome;
	}

	public final void dismissWelcome() {
		showWelcome = false;
	}

	public final boolean isJustRegistered() {
		return justRegistered;
	}

	public final void setJustRegistered(boolean justRegistered) {
		this.justRegistered = justRegistered;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final int getStreak() {
		return streak;
	}

	public final void setStreak(int streak) {
		this.streak = streak;
	}

	public static int getBuildVersion() {
		return buildVersion;
	}

	public static String getTcpUrl() {
		return tcpUrl;
	}

	public final String getConnectionUrl() {
		if (connectionType==2) {
			return tcpUrl;
		}
		return httpUrl;
	}

	public final void setCityIndex(int cityIndex) {
		this.cityIndex = cityIndex;
	}

	public final int getCityIndex() {
		return cityIndex;
	}

	public static byte[] getConfigBytes() {
		return configBytes;
	}

	public final void setLobbyUrl(String lobbyUrl) {
		this.lobbyUrl = lobbyUrl;
	}

	public final String getLobbyUrl() {
		return lobbyUrl;
	}

	public final void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	public final boolean isRememberMe() {
		return rememberMe;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getPassword() {
		return password;
	}

	public final void setAvatarId(int avatarId) {
		this.avatarId = avatarId;
	}

	public final int getAvatarId() {
		return avatarId;
	}

	public final void setSavedX(short savedX) {
		this.savedX = savedX;
	}

	public final short getSavedX() {
		return savedX;
	}

	public final void setSavedY(short savedY) {
		this.savedY = savedY;
	}

	public final short getSavedY() {
		return savedY;
	}

	public final void setWelcomeText(String welcomeText) {
		this.welcomeText = welcomeText;
	}

	public final String takeWelcomeText() {
		String text = new String(welcomeText);
		welcomeText = "";
		return text;
	}

	public final void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public final int getMapId() {
		return mapId;
	}

	public final void setCurrentCity(City currentCity) {
		this.currentCity = currentCity;
	}

	public final City getCurrentCity() {
		return currentCity;
	}

	public final City[] getCities() {
		return cities;
	}

	public final void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public final String getPlayerName() {
		return playerName;
	}

	public final void setUserId(int userId) {
		this.userId = userId;
	}

	public final int getUserId() {
		return userId;
	}

	public final void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public final int getSessionId() {
		return sessionId;
	}

	public final void addRecord(ScoreRecord record) {
		// a record with the same timestamp is removed first, then the new one is added
		while (true) {
			long id = record.timestamp;

			ScoreRecord existing = null;
			for (int i = 0; i < records.size(); i++) {
				if (((ScoreRecord)records.elementAt(i)).timestamp==id) {
					existing = (ScoreRecord)records.elementAt(i);
					break;
				}
			}
			if (existing==null) {
				records.addElement(record);
				return;
			}
			removeRecord(record.timestamp);
		}
	}

	public final void removeRecord(long timestamp) {
		for (int i = 0; i < records.size(); i++) {
			if (((ScoreRecord)records.elementAt(i)).timestamp==timestamp) {
				records.removeElementAt(i);
				break;
			}
		}
	}

	public final ScoreRecord findRecord(int id) {
		for (int i = 0; i < records.size(); i++) {
			if (((ScoreRecord)records.elementAt(i)).id==id) {
				return (ScoreRecord)records.elementAt(i);
			}
		}
		return null;
	}

	private static DataInputStream openResourceStream(String resourcePath) {
		DataInputStream result = null;
		try {
			result = new DataInputStream(new Object().getClass().getResourceAsStream(resourcePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static CodeLabel[] loadCountries() {
		CodeLabel[] result = null;
		DataInputStream stream = openResourceStream("/country.txt");
		if (stream!=null) {
			try {
				int count = stream.readInt();
				try {
					result = new CodeLabel[count];

					int i = 0;
					while (i<count) {
						int id = stream.readInt();
						stream.readUTF();
						String name = stream.readUTF();
						result[i] = new CodeLabel(id,name);
						i++;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public final void clearTopScores() {
		topScores.removeAllElements();
	}

	public final void addTopScore(FileInfo fileInfo) {
		topScores.addElement(fileInfo);
		if (topScores.size()>10) {
			int index = 0;
			long max = 0;
			for (int i = 0; i < topScores.size(); i++) {
				long size = getTopScore(i).size;
				if (max<size) {
					max = size;
					index = i;
				}
			}
			topScores.removeElementAt(index);
		}
	}
	public final int getTopScoreCount() {
		return topScores.size();
	}
	public final FileInfo getTopScore(int index) {
		return (FileInfo)topScores.elementAt(index);
	}
	public final void clearFavorites() {
		this.favorites.removeAllElements();
	}
	public final void addFavorite(FileInfo fileInfo) {
		this.favorites.addElement(fileInfo);
	}
	public final void removeFavorite(FileInfo fileInfo) {
		this.favorites.removeElement(fileInfo);
	}
	public final int getFavoriteCount() {
		return this.favorites.size();
	}
	public final FileInfo getFavorite(int index) {
		return (FileInfo)this.favorites.elementAt(index);
	}
	private GameSettings() {
		topScores = new Vector();
		cityIndex = -1;
		lobbyUrl = "";
		rememberMe = true;
		userName = "";
		password = "";
		chosenPath = "";
		avatarId = 0;
		savedX = -1;
		savedY = -1;
		mapId = -1;
		selectedItem = null;
		sessions = new QuizSession[0];
		statusText = "";
		userId = 0;
		sessionId = 0;
		streak = 0;
		paused = false;
		justRegistered = false;
		showWelcome = true;
		records = new Vector();
		favorites = new Vector();
		random.setSeed(System.currentTimeMillis());
	}

	public final int nextRandom() {
		return random.nextInt();
	}
	public static long getServerTimestamp() {
		return serverTimestamp;
	}
	
	public static void setConfigData(long timestamp, byte[] configData) {
		Cipher cipher = new Cipher(EncryptionKey.getInstance().getSnapshot());
		try {
			byte[] decrypted = cipher.decrypt(configData);
			configData = decrypted;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		configBytes = configData;
		serverTimestamp = timestamp;
		
	}
	
	public static boolean parseServerResponse(byte[] responseData) {
		try {
			String configEntry = "";
			String timestampStr = "";
			String httpPath = "";
			String tcpPacket = "";
			if (responseData == null) {
				return false;
			}
			else {
				IntBox index = new IntBox(0);
				configEntry = readByteLine(responseData, index, '\n');
				timestampStr = readByteLine(responseData, index, '\n');
				String line;
				do {
					line = readByteLine(responseData, index, '\n');
					if (line.indexOf("HTTP;")==0) {
						httpPath = line.substring(5);
					} else {
						if (line.indexOf("TCP-PACKET;")==0) {
							tcpPacket = line.substring(11);
						}
						if (httpPath.length()>0) {
							if (tcpPacket.length()>0) {
								break;
							}
						}
					}
				} while (index.value<responseData.length);
				long timestamp;
				try {
					timestamp = Long.parseLong(timestampStr);
				} catch (NumberFormatException e) {
					Logger.getInstance();
					new StringBuffer().append("ex : ").append(e.toString()).toString();
					e.printStackTrace();
					return false;
				}
				if (httpPath.length()<5 ||
						(tcpPacket.length()<5)) {
					return false;
				} else {
					httpUrl = httpPath;
					tcpUrl = tcpPacket;
					configBytes = Cipher.decode(configEntry);
					serverTimestamp = timestamp;
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String readByteLine(byte[] data, IntBox position, char delimiter) {
		String line = "";
		if (position.value>=data.length) {
			return line;
		}
		char read;
		while ((read = (char)data[position.value])!=delimiter) {
			line = new StringBuffer().append(line).append(read).toString();
			position.value++;
			if (position.value>=data.length) {
				break;
			}
		}
		position.value++;
		return line;
	}

	public static String readFieldSkipping(String line, IntBox index, char separator, int targetField, IntBox lengthAccumulator) {
		String prefixString = null;
		int fieldIndex = 0;
		do {
			prefixString = readLine(line, index, '\n');
			if (targetField>fieldIndex) {
				int length = prefixString.length();
				lengthAccumulator.value += length;
			}
			fieldIndex++;
		} while ((targetField>(fieldIndex-1)) && prefixString.length()>0);
		return prefixString;
	}

	public static String readLine(String line, IntBox index, char delimiter) {
		String result = "";
		if (index.value>=line.length()) {
			return result;
		}
		char ch;
		while ((ch = line.charAt(index.value))!=delimiter) {
			result = new StringBuffer().append(result).append(ch).toString();
			index.value++;
			if (index.value>=line.length()) {
				break;
			}
		}
		index.value++;
		return result;
	}

	public static boolean hasTermsRecord() {
		boolean exists = true;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("TERMS", false);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			exists = false;
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return exists;
	}

	public static void createTermsRecord() {
		RecordStore recordStore = null;
		try {
			try {
				recordStore = RecordStore.openRecordStore("TERMS", true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getHandsetCode() {
		return handsetCode;
	}

	public static String getManufacturer() {
		return manufacturer;
	}

	public static String getModel() {
		return model;
	}

	public static void setHandsetCode(int newHandsetCode) {
		handsetCode = newHandsetCode;
	}

	public static void setManufacturer(String newManufacturer) {
		manufacturer = newManufacturer;
	}

	public static void setModel(String newModel) {
		model = newModel;
	}

	public static String formatTemplate(String template, String[] values) {
		String result = "";
		int i = 0;
		while (i<template.length()) {
			char current = template.charAt(i);
			if (current=='%') {
				result = new StringBuffer().append(result).append(values[template.charAt(i+1)-49]).toString();
				i++;
			} else {
				result = new StringBuffer().append(result).append(current).toString();
			}
			i++;
		}
		return result;
	}

	public final void putTextEntry(int id, String text) {
		if (textEntries.get(new Integer(id)) != null) {
			textEntries.remove(new Integer(id));
		}
		textEntries.put(new Integer(id), new IdLabel(id, text));
	}

	public final void setConnectionType(byte connectionType) {
		this.connectionType = connectionType;
	}
	public final byte getConnectionType() {
		return this.connectionType;
	}

	private String[] loadRootPaths() {
		String[] roots = null;
		try {
			if (rootPaths==null) {
				Vector list = new Vector();
				Enumeration rootEnum = FileSystemRegistry.listRoots();
				while (rootEnum.hasMoreElements()) {
					list.addElement(rootEnum.nextElement());
				}
				roots = new String[list.size()];
				int i = 0;
				while (i<roots.length) {
					roots[i] = new StringBuffer().append("/").append(list.elementAt(i)).toString();
					i++;
				}
				rootPaths = roots;
				roots = rootPaths;
			} else {
				roots = rootPaths;
			}
		} catch (SecurityException e) {
			GameView.getInstance().setPaused(false);
			GameView.afterErrorType = 18;
			ScreenManager.getInstance().setType(23);
			roots = null;
		}
		return roots;
	}

	public final void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public final String getStatusText() {
		return statusText;
	}
	public static synchronized GameSettings getInstance() {
		if (instance==null) {
			instance = new GameSettings();
		}
		return instance;
	}
	public final String getChosenPath() {
		return chosenPath;
	}

	public final String findFirstFile() {
		loadRootPaths();
		try {
			String searchPaths[] = rootPaths;

			Vector collected = new Vector();
			for (int i = 0;searchPaths != null && i<searchPaths.length;i++) {
				FileStore.collectFiles(searchPaths[i], collected);
			}

			String[] allFiles = new String[collected.size()];
			int i = 0;
			while (i<allFiles.length) {
				allFiles[i] = (String)collected.elementAt(i);
				i++;
			}
			return allFiles.length == 0 ? null : allFiles[0];
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			GameView.getInstance().setPaused(false);
			GameView.afterErrorType = 18;
			ScreenManager.getInstance().setType(23);
			return null;
		}
	}

	public final void setChosenPath(String path) {
		this.chosenPath = path;
	}

	public final void loadStringTable(StringEntry[] entries) {
		for (int i=0;i<entries.length;i++) {
			StringEntry entry = entries[i];
			Integer key = new Integer(entry.code);
			stringTable.put(key,entries[i].value);
		}
	}
	public final boolean addStringIfAbsent(int id, String text) {
		Integer key = new Integer(id);
		if (!stringTable.containsKey(key)) {
			stringTable.put(key, text);
			return true;
		}

		return false;
	}

	public final void setMediaTypes(NamedIntEntry[] entries) {
		mediaTypes = new MediaType[entries.length];
		for (int i = 0; i<entries.length; i++) {
			mediaTypes[i] = new MediaType();
			mediaTypes[i].name = entries[i].name;
			mediaTypes[i].categoryId = entries[i].categoryId;
			mediaTypes[i].id = entries[i].id;
		}
	}

	public final void setMediaCategories(CategoryEntry[] entries) {
		mediaCategories = new MediaCategory[entries.length];
		for (int i = 0; i<entries.length;i++) {
			mediaCategories[i] = new MediaCategory();
			mediaCategories[i].id = entries[i].categoryId;
			mediaCategories[i].name = entries[i].categoryName;
		}
	}
	public final MediaCategory[] getMediaCategories() {
		return mediaCategories;
	}

	public final void setRewards(RewardEntry[] rewardEntries) {
		rewards = new Reward[rewardEntries.length];
		for (int i = 0; i<rewardEntries.length;i++) {
			rewards[i] = new Reward();
		}
	}

	public final void setOperators(IdName[] operatorEntries) {
		this.operators = new IdName[operatorEntries.length];
		for (int i=0;i<operatorEntries.length;i++) {
			this.operators[i] = operatorEntries[i];
		}
	}


	public final void setSelectedItem(int id, String label) {
		selectedItem = new CodedLabel(id,label, 1);
	}
	public final CodedLabel getSelectedItem() {
		return selectedItem;
	}

	public final void backupItems() {
		itemsBackup = new CodedLabel[items.length];
		for (int i = 0; i < items.length; i++) {
			itemsBackup[i] = new CodedLabel(items[i].code, items[i].label, items[i].flags);
		}
	}
	public final void restoreItems() {
		if (itemsBackup==null) {
			return;
		}
		items = new CodedLabel[itemsBackup.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new CodedLabel(itemsBackup[i].code,itemsBackup[i].label,itemsBackup[i].flags);
		}
		itemsBackup = null;
	}
	public final void discardItemsBackup() {
		itemsBackup = null;
	}

	public final IdName[] getOperators() {
		return operators;
	}

	public final String getString(int stringId) {
		String result;
		Integer key = new Integer(stringId);
		if (!stringTable.containsKey(key)) {
			result = "";

		} else {
			result = (String)stringTable.get(key);

		}
		return result;
	}

	public final boolean loadConnectionSettings() {
		RecordStore recordStore = null;
		DataInputStream input = null;
		try {
			recordStore = RecordStore.openRecordStore("ConnectionSettings", true);
			byte[] record;
			if (recordStore.getNumRecords() != 0 && (record = recordStore.getRecord(1)) != null) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(record, 0, record.length);
				input = new DataInputStream(inputStream);
				accessPointUrl = input.readUTF();
				initDataUrl = input.readUTF();
				httpUrl = input.readUTF();
				tcpUrl = input.readUTF();
				connectionType = input.readByte();
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {}
		}

		return false;
	}

	public static void saveConnectionSettings(int type) {
		RecordStore recordStore = null;
		byte[] data = null;
		ByteArrayOutputStream outputStream = null;
		DataOutputStream output = null;
		try {
			outputStream = new ByteArrayOutputStream();
			output = new DataOutputStream(outputStream);
			try {
				output.writeUTF(accessPointUrl);
				output.writeUTF(initDataUrl);
				output.writeUTF(httpUrl);
				output.writeUTF(tcpUrl);
				output.writeByte(type);
				data = outputStream.toByteArray();
				output.close();
			} catch (Exception e) {}

			recordStore = RecordStore.openRecordStore("ConnectionSettings", true);
			if (recordStore.getNumRecords()==0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e2) {}
		}
	}

	private boolean hasValidGameConfig() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("GameConfig", true);
			if (recordStore.getNumRecords() != 0) {
				byte[] record = recordStore.getRecord(1);
				if (record != null) {
					ByteArrayInputStream inputStream = new ByteArrayInputStream(record, 0, record.length);
					DataInputStream input = new DataInputStream(inputStream);
					configVersion = input.readInt();
					return configVersion==9;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {}
		}
		return false;
	}

	public final void deleteStaleRecordStores() {
		if (!hasValidGameConfig()) {
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; i < stores.length; i++) {
				try {
					if (stores[i].compareTo("TERMS")!=0) {
						RecordStore.deleteRecordStore(stores[i]);
					}
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final boolean loadGameConfig() {
		RecordStore recordStore = null;
		DataInputStream input = null;
		
		try {
			recordStore = RecordStore.openRecordStore("GameConfig", true);
			
			byte[] record;
			if (recordStore.getNumRecords() != 0 && (record = recordStore.getRecord(1)) != null) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(record, 0, record.length);
				input = new DataInputStream(inputStream);
				configVersion = input.readInt();
				cityIndex = input.readInt();
				nickname = input.readUTF();
				input.readUTF();
				rememberMe = input.readByte() == 1;
				userName = input.readUTF();
				password = input.readUTF();
				int countLimit;
				if (configVersion>1) {
					byte itemCount = input.readByte();
					countLimit = itemCount;
					items = new CodedLabel[countLimit];
					for (int i = 0; i < countLimit; i++) {
						int itemCode = input.readInt();
						items[i] = new CodedLabel(itemCode);
					}
				}
				if (configVersion>2) {
					chosenPath = input.readUTF();
				}
				if (configVersion>3) {
					int count = 0;
					textEntries.clear();
					countLimit = input.readInt();
					count = countLimit;
					for (int i = 0; i < count; i++) {
						int key = input.readInt();
						String value = input.readUTF();
						putTextEntry(key, value);
					}
				}
				if (configVersion>4) {
					int count = 0;
					count = input.readInt();
					countLimit = count;
					for (int i = 0; i< countLimit; i++) {
						long start = input.readLong();
						int sub = input.readInt();
						ScoreRecord record1 = new ScoreRecord(start, sub);
						addRecord(record1);
					}
					records.removeAllElements();
				}
				if (configVersion>8) {
					showWelcome = input.readBoolean();
				}
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {}
		}
		return false;
	}
	public final void resetGameConfig() {
		loadGameConfig();
		cityIndex = -1;
		nickname = "";
		lobbyUrl = "";
		rememberMe = true;
		userName = "";
		password = "";
		items = new CodedLabel[0];
		textEntries.clear();
		saveGameConfig();
	}

	public static void saveHandsetConfig() {
		RecordStore recordStore = null;
		byte[] data = null;
		DataOutputStream output = null;
		
		
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			output = new DataOutputStream(outputStream);
			try {
				output.writeInt(handsetCode);
				output.writeUTF(model);
				output.writeUTF(manufacturer);
				data = outputStream.toByteArray();
				output.close();
			} catch (Exception e) {}
			
			recordStore = RecordStore.openRecordStore("HandsetConfig", true);
			
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e2) {}
		}
	}

	public static boolean loadHandsetConfig() {
		RecordStore recordStore = null;
		DataInputStream input = null;
		try {
			recordStore = RecordStore.openRecordStore("HandsetConfig", true);
			if (recordStore.getNumRecords() != 0) {
				byte[] data = recordStore.getRecord(1);
				if (data!=null) {
					ByteArrayInputStream inputStream = new ByteArrayInputStream(data, 0, data.length);
					input = new DataInputStream(inputStream);
					handsetCode = input.readInt();
					model = input.readUTF();
					manufacturer = input.readUTF();
					return true;
				}
			}
			handsetCode = defaultHandsetCode;
			model = defaultModel;
			manufacturer = defaultManufacturer;
		} catch (Exception e) {
			handsetCode = defaultHandsetCode;
			model = defaultModel;
			manufacturer = defaultManufacturer;
			return false;
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e1) {}
		}
		return false;
	}

	public final void saveGameConfig() {
		byte[] data = null;
		RecordStore recordStore = null;
		
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(outputStream);
			try {
				output.writeInt(9);
				output.writeInt(cityIndex);
				output.writeUTF(nickname);
				output.writeUTF(lobbyUrl);
				output.writeByte(rememberMe?1:0);
				output.writeUTF(userName);
				output.writeUTF(password);
				output.writeByte((byte) items.length);
				for (int i = 0; i<items.length; i++) {
					output.writeInt(items[i].code);
				}
				output.writeUTF(chosenPath);
				output.writeInt(textEntries.size());
				for (Enumeration entries = textEntries.elements(); entries.hasMoreElements(); ) {
					IdLabel entry = (IdLabel)entries.nextElement();
					output.writeInt(entry.id);
					output.writeUTF(entry.text);
				}
				output.writeInt(records.size());
				for (int i = 0; i< records.size(); i++) {
					ScoreRecord record = (ScoreRecord)records.elementAt(i);
					output.writeLong(record.timestamp);
					output.writeInt(record.id);
				}
				output.writeBoolean(showWelcome);
				data = outputStream.toByteArray();
				output.close();
			} catch (Exception e) {}
			recordStore = RecordStore.openRecordStore("GameConfig", true);
			if (recordStore.getNumRecords()==0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e2) {}
		}
	}

	public final void setCities(City[] cityEntries) {
		cities = new City[cityEntries.length];
		for (int i = 0;i<cityEntries.length;i++) {
			cities[i] = cityEntries[i];
		}		
	}
	public final void setPowerUps(PowerUpEntry[] powerUpEntries) {
		powerUps = new PowerUp[powerUpEntries.length];
		for (int i = 0; i< powerUpEntries.length;i++) {
			powerUps[i] = new PowerUp();
		}
	}

	public final int indexOfItem(int itemCode) {
		int foundIndex = -1;
		
		for (int i = 0;foundIndex==-1 && i<items.length; i++) {
			if (items[i].code==itemCode) {
				foundIndex = i;
			}
		}
		return foundIndex;
	}
	public final boolean putItem(int code, String label, int kind) {
		boolean success = false;

		int itemIndex = indexOfItem(code);
		if (itemIndex==-1) {
			if (items.length>10) {
				success = false;
			} else {
				CodedLabel[] newItems = new CodedLabel[items.length+1];
				int index = 0;
				for (index = 0;index<items.length;index++) {
					newItems[index] = new CodedLabel(items[index].code, items[index].label,items[index].flags);
				}
				newItems[index] = new CodedLabel(code, label, kind);
				items = newItems;
				success = true;
			}
		} else {
			if (items.length>10) {
				success = false;
			} else {
				items[itemIndex] = new CodedLabel(code, label, kind);
				success = true;
			}	
		}
		return success;	
	}	

	public final void removeItem(int code) {
		int itemIndex = indexOfItem(code);
		if (itemIndex!=-1) {
			CodedLabel[] newItems = new CodedLabel[items.length-1];
			int counter = 0;
			for (int i =0;i<items.length;i++) {
				if (items[i].code!=code) {
					newItems[counter++] = new CodedLabel(items[i].code,items[i].label,items[i].flags);
				}
			}
	
			items = newItems;
		}
	}

	public final CodedLabel[] getItems(boolean selectedOnly) {
		int count = 0;
		
		for (int i = 0; i<items.length; i++) {
			if (!selectedOnly || items[i].flags!=0) {
				count++;
			}
		}
		
		CodedLabel[] result = new CodedLabel[count];
		int index = 0;
		for (int i = 0;i<items.length; i++) {
			if (!selectedOnly || items[i].flags!=0) {
				result[index++] = new CodedLabel(items[i].code, items[i].label, items[i].flags);
			}
		}

		return result;
	}

	public final void addSession(QuizSession session) {
		if (sessions.length<5) {
			QuizSession[] expanded = new QuizSession[sessions.length+1];
			for (int i = 0;i<sessions.length;i++) {
				expanded[i] = sessions[i];
			}
			expanded[sessions.length] = session;
			sessions = expanded;
		} else {
			for (int i = 1; i<sessions.length;i++) {
				sessions[i-1] = sessions[i];
			}
			sessions[sessions.length-1] = session;
		}
	}

	public final QuizSession getLastSession() {
		QuizSession lastSession = null;
		
		if (sessions.length>0) {
			lastSession = sessions[sessions.length-1];
		}
		return lastSession;
	}

	public final QuizSession[] getSessions() {
		return sessions;
	}

	public final void saveSessions() {
		byte[] sessionData = null;
		RecordStore recordStore = null;
		try {
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(outputStream);
				try {
					for (int i = 0; i<sessions.length;i++) {
						output.writeLong(sessions[i].opponentId);
						output.writeLong(sessions[i].time);
						output.writeByte(sessions[i].difficulty);
					}
					sessionData = outputStream.toByteArray();
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				sessions = new QuizSession[0];
				recordStore = RecordStore.openRecordStore("IQuizSesions",true);
	
				if (recordStore.getNumRecords()==0) {
					recordStore.addRecord(sessionData, 0, sessionData.length);
				} else {
					recordStore.setRecord(1, sessionData, 0, sessionData.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final boolean loadSessions() {
		RecordStore recordStore = null;
		DataInputStream input = null;
		boolean result;
		try {
			recordStore = RecordStore.openRecordStore("IQuizSesions",true);
			byte[] record;
			if (recordStore.getNumRecords()!=0 && (record = recordStore.getRecord(1)) != null) {
				// each session is stored as two longs and one byte
				sessions = new QuizSession[record.length/17];
				ByteArrayInputStream inputStream = new ByteArrayInputStream(record, 0, record.length);
				input = new DataInputStream(inputStream);
				for (int i = 0; i< sessions.length; i++) {
					long opponentId = input.readLong();
					long time = input.readLong();
					byte difficulty = input.readByte();
					sessions[i] = new QuizSession(opponentId,time,difficulty);
				}
				input.close();
				return true;
			}
		} catch (Exception e) {
			result = false;
			return result;
		} finally {
			try {
				if (recordStore!=null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception e) {}
		}
		result = false;
		return result;
	}
	public final MediaType[] getMediaTypes() {
		return mediaTypes;
	}
}
