/*
 * Loads level data from binary map resources. checkMapFiles scans the images directory for saved
 * .cit files of a city and level. loadMap reads a header of table offsets, then the zone and link
 * tables, then walks the map list until it reaches the requested map, building its tiles, layers
 * and sprite groups. readSpriteGroup and readImage look up entries by id or index in the group and
 * image tables of the same byte array. The static DataStore is created by initialize and released,
 * together with the grid, by unload.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class LevelLoader {
    private static DataStore dataStore;
    /**
     * Zones that matched a tile of the map being loaded, in row-by-row scan order; each loadMap
     * call replaces the vector.
     */
    public Vector placedZones;
    private TileGrid currentMap;
    private static LevelLoader instance = null;
    /**
     * Set from each loaded header and passed on to readSpriteGroup.
     */
    private static int imageTableOffset = 0;

    private LevelLoader() {
        placedZones = null;
        currentMap = null;
    }

    public static synchronized LevelLoader getInstance() {
        if (instance == null) {
            instance = new LevelLoader();
        }
        return instance;
    }

    // Returns 1 if a map file for this city and level exists, else 2 if outdated map files of this city
    // were deleted, each with bit 4 added when map files of other cities exist; 0 otherwise, 8 on error.
    public static int checkMapFiles(String city, int level) {
        int record = 0;
        int toDelete = 0;
        int needUpdate = 0;
        GameSettings.getInstance();
        try {
            if (false) {
                throw (IOException) null;
            }
            String[] files;
            files = FileStore.listFiles(GameSettings.getDefaultImagesPath());
            for (int i = 0; i < files.length; i++) {
                if (files[i].indexOf(".cit") != -1) {
                    IntBox offset = new IntBox();
                    String nameRec = GameSettings.readLine(files[i], offset, '_');
                    if (nameRec.compareTo(city) != 0) {
                        needUpdate = 1;
                    } else {
                        String levelStr = GameSettings.readLine(files[i], offset, '_');
                        // The text of the second field before ".cit" is compared with level
                        // written in decimal.
                        if (levelStr.substring(0, levelStr.indexOf(".cit")).compareTo(new StringBuffer().append("").append(level).toString()) == 0) {
                            record = 1;
                        } else {
                            // A file of the same city but another level is deleted.
                            FileStore.delete(new StringBuffer().append("file://").append(GameSettings.getDefaultImagesPath()).append(files[i]).toString());
                            toDelete = 1;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 8;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 8;
        }
        // Example: one matching file plus one file of another city gives 1 | 4 = 5. Files of other
        // cities alone return 0, because bit 4 is only added to 1 or 2.
        int result = 0;

        if (needUpdate != 0) {
            result = 4;
        }
        if (record != 0) {
            return 1 | result;
        }
        if (toDelete != 0) {
            return 2 | result;
        }
        return 0;
    }

    /**
     * Returns a group TileGrid already holds for this id. Otherwise it scans the group table,
     * whose entries each start with a four-byte size and a one-byte id, skipping entries until the
     * id matches. The match is parsed, created through createSpriteGroup and returned; if no entry
     * matches, the result is null.
     */
    private static SpriteGroup readSpriteGroup(byte[] data, long groupTableOffset, long imageTableOffset, short groupId) {
        SpriteGroup cached;
        if ((cached = TileGrid.findSpriteGroup(groupId)) != null) {
            return cached;
        }
        IntBox pos = new IntBox((int) groupTableOffset);
        int count = Layout.readShort(data, pos);
        // advance marks the start of each entry, so size counts from that start, including its own
        // five header bytes.
        IntBox advance = new IntBox((int) groupTableOffset + 2);
        for (int i = 0; i < count; i++) {
            int size = Layout.readInt(data, pos);
            // Ids are read as unsigned bytes, so a groupId above 255 is never found.
            short id = (short) (Layout.readByte(data, pos) & 0xFF);
            if (id != groupId) {
                advance.value += size;
                pos.value = advance.value;
                continue;
            }
            int originX = Layout.readInt(data, pos);
            int originY = Layout.readInt(data, pos);
            int numPieces = Layout.readByte(data, pos) & 0xFF;
            SpriteGroup group = TileGrid.createSpriteGroup(id, numPieces, originX, originY);
            for (int j = 0; j < numPieces; j++) {
                // Each piece is six shorts, a byte and an image index resolved through readImage.
                // Java evaluates arguments left to right, which keeps the reads in file order.
                group.add((short) Layout.readShort(data, pos),
                        (short) Layout.readShort(data, pos),
                        (short) Layout.readShort(data, pos),
                        (short) Layout.readShort(data, pos),
                        (short) Layout.readShort(data, pos),
                        (short) Layout.readShort(data, pos),
                        Layout.readByte(data, pos),
                        readImage(data, imageTableOffset, (short) Layout.readShort(data, pos)));
            }
            return group;
        }
        return null;
    }

    /**
     * Walks the image table, where each entry is a name, a short size and that many bytes. The
     * entry at index is handed to Resources.acquire together with the offset of its data. An index
     * outside the table, or a failing acquire, gives null.
     */
    private static ImageResource readImage(byte[] data, long offset, short index) {
        IntBox pos = new IntBox((int) offset);
        short count = (short) Layout.readShort(data, pos);
        for (int i = 0; i < count; i++) {
            String name = Layout.readString(data, pos);
            int size = Layout.readShort(data, pos);
            if (i == index) {
                try {
                    return Resources.acquire(name, data, pos.value, size);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                pos.value += size;
            }
        }
        return null;
    }

    /**
     * A linear search; the first zone matching x, y and map id wins.
     */
    private static Zone findZone(Zone[] zones, int x, int y, int map) {
        for (int i = 0; i < zones.length; i++) {
            if (zones[i].x == x && zones[i].y == y && zones[i].mapId == map) {
                return zones[i];
            }
        }
        return null;
    }

    /**
     * Must run before getDataStore returns a store; unload sets it back to null.
     */
    public static void initialize() throws IOException {
        dataStore = new DataStore();
        System.gc();
        dataStore.load(ResourceLoader.getInstance(), new ImageHolder(null));
    }

    public static DataStore getDataStore() {
        return dataStore;
    }

    /**
     * Returns the id of the loaded map, or -1 when the resource is missing, no map matches, or any
     * exception occurs while parsing.
     */
    public final int loadMap(String name, int targetMap) {
        int mapId;
        byte[] data;
        IntBox mapBase;
        int groupTableOffset;
        byte numZones;
        Zone[] zones;
        byte numLinks;
        BytePair[] links;
        int mapListOffset;
        byte numMaps;
        IntBox mapPos;
        try {
            mapId = -1;
            if ((data = ResourceLoader.getInstance().loadData(name, true)) == null) {
                return -1;
            }
            mapBase = new IntBox();
            // The header starts with a string, an int and two shorts, which are all skipped,
            // followed by four int offsets.
            Layout.readString(data, mapBase);
            Layout.readInt(data, mapBase);
            Layout.readShort(data, mapBase);
            Layout.readShort(data, mapBase);
            imageTableOffset = Layout.readInt(data, mapBase);
            groupTableOffset = Layout.readInt(data, mapBase);
            int zonesOffset = Layout.readInt(data, mapBase);
            mapListOffset = Layout.readInt(data, mapBase);

            mapBase.value = zonesOffset;
            numZones = Layout.readByte(data, mapBase);

            zones = new Zone[numZones];
            for (int i = 0; i < numZones; i++) {
                zones[i] = new Zone();
                zones[i].groupId = Layout.readByte(data, mapBase);
                zones[i].mapId = Layout.readByte(data, mapBase);
                zones[i].name = Layout.readString(data, mapBase);
                zones[i].x = Layout.readByte(data, mapBase);
                zones[i].y = Layout.readByte(data, mapBase);
            }

            // The links table follows the zones directly.
            numLinks = Layout.readByte(data, mapBase);

            links = new BytePair[numLinks];
            for (int i = 0; i < numLinks; i++) {
                links[i] = new BytePair();
                links[i].first = Layout.readByte(data, mapBase);
                links[i].second = Layout.readByte(data, mapBase);
            }

            mapBase.value = mapListOffset;
            numMaps = Layout.readByte(data, mapBase);

            // mapPos marks the start of each map entry, just after the one-byte count, so adding
            // mapSize skips a whole entry measured from its start.
            mapPos = new IntBox(mapListOffset + 1);
            placedZones = new Vector();
            for (int i = 0; i < numMaps; i++) {
                int mapSize = Layout.readInt(data, mapBase);
                mapId = Layout.readInt(data, mapBase);
                Layout.readString(data, mapBase);
                // A target of -1 loads the first map found.
                if (mapId == targetMap && targetMap != -1 ||
                        targetMap == -1 || mapId == targetMap || targetMap == -1) {
                    int gridWidth = Layout.readInt(data, mapBase);
                    int gridHeight = Layout.readInt(data, mapBase);
                    // The arrays have one spare column and row; only the first gridWidth by
                    // gridHeight cells are filled.
                    MapTile[][] tiles = new MapTile[gridWidth + 1][gridHeight + 1];
                    for (int y = 0; y < gridHeight; y++) {
                        for (int x = 0; x < gridWidth; x++) {
                            byte walls;
                            // A walls byte of 16 leaves that tile null.
                            if ((walls = Layout.readByte(data, mapBase)) == 16) {
                                continue;
                            }
                            // Tile depth is the y of the cell returned by Actor.locate.
                            Cell point = Actor.locate(new Cell(x, y));
                            tiles[x][y] = new MapTile();
                            tiles[x][y].depth = (short) point.y;
                            tiles[x][y].walls = walls;
                            tiles[x][y].zone = findZone(zones, x, y, mapId);
                            if (tiles[x][y].zone != null) {
                                placedZones.addElement(tiles[x][y].zone);
                            }
                        }
                    }
                    byte insertLayer = Layout.readByte(data, mapBase);
                    int levelCount = Layout.readInt(data, mapBase);
                    currentMap = TileGrid.create(levelCount, tiles, gridWidth, gridHeight);

                    currentMap.setZones(zones);
                    currentMap.setLinks(links);
                    // Each level gets two layers, lvl and 9999 + lvl. A sprite whose option equals
                    // insertLayer - 1 goes to the second; for example, with insertLayer 2, option
                    // 1 goes to 9999 + lvl and every other option to lvl.
                    for (int lvl = 0; lvl < levelCount; lvl++) {
                        currentMap.addLayer("a", lvl);
                        currentMap.addLayer("baseLayer", 9999 + lvl);

                        int count = Layout.readInt(data, mapBase);
                        for (int k = 0; k < count; k++) {
                            byte option = Layout.readByte(data, mapBase);
                            short x = (short) Layout.readShort(data, mapBase);
                            short y = (short) Layout.readShort(data, mapBase);
                            short groupId = (short) Layout.readShort(data, mapBase);
                            if (option != insertLayer - 1) {
                                System.out.println(new StringBuffer().append("OPTION A ").append(lvl).append("  ").append(groupId).toString());
                                currentMap.attachSpriteGroup(lvl, x, y, readSpriteGroup(data, groupTableOffset, imageTableOffset, groupId));
                                continue;
                            }
                            System.out.println(new StringBuffer().append("OPTION B ").append(9999 + lvl).append("  ").append(groupId).toString());
                            SpriteGroup group = readSpriteGroup(data, groupTableOffset, imageTableOffset, groupId);
                            currentMap.attachSpriteGroup(9999 + lvl, x, y, group);
                        }
                    }
                    currentMap.buildZones(mapId);
                    return mapId;
                }
                mapPos.value += mapSize;
                mapBase.value = mapPos.value;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    public final TileGrid getCurrentMap() {
        return currentMap;
    }

    /**
     * The grid is reset but still referenced, while the static store is emptied and dropped, so
     * initialize must run again before getDataStore is used.
     */
    public final void unload() {
        if (currentMap != null) {
            currentMap.reset();
        }
        if (dataStore != null) {
            dataStore.items.removeAllElements();
            dataStore = null;
        }
        System.gc();
    }
}
