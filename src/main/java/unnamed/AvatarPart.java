package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// A node of the avatar builder's tree, read from "/00.bin" (big-endian), recursively:
//   int id, int name, int tag, byte type, byte minLevel, byte hasOverlay,
//   byte nChildren, nChildren x node, byte nItems, nItems x node.
// Children are the fixed parts; items are the alternatives of a part, of which `index` is the chosen one.
// Types below 2 are groups; 2 and up are parts shown in the icon row. Nodes above the user's level are left out.
public final class AvatarPart {

    private final int id;
    private final int name;
    private final int tag;
    private final int type;
    private final int minLevel;
    public int hasOverlay;
    private final AvatarPart[] children;
    public AvatarPart[] items;
    public int index;
    public Object animation;
    private int level;

    public AvatarPart(DataInputStream in) throws IOException {
        id = in.readInt();
        name = in.readInt();
        tag = in.readInt();
        type = in.readUnsignedByte();
        minLevel = in.readUnsignedByte();
        hasOverlay = in.readUnsignedByte();
        children = new AvatarPart[in.readUnsignedByte()];
        for (int i = 0; i < children.length; i++) {
            children[i] = new AvatarPart(in);
        }
        items = new AvatarPart[in.readUnsignedByte()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new AvatarPart(in);
        }
    }

    public void setLevel(int level) {
        this.level = level;
        for (int i = 0; i < children.length; i++) {
            children[i].setLevel(level);
        }
        for (int i = 0; i < items.length; i++) {
            items[i].setLevel(level);
        }
    }

    private boolean isAvailable() {
        return minLevel <= level;
    }

    // this node, its fixed parts and every alternative of each: all that a later choice may show
    // (AvatarBuilder.load loads their animations once; reload then picks the chosen ones)
    public void collect(Vector out) {
        if (!isAvailable()) {
            return;
        }
        out.addElement(this);
        for (int i = 0; i < children.length; i++) {
            children[i].collect(out);
        }
        for (int i = 0; i < items.length; i++) {
            items[i].collect(out);
        }
    }

    // this node, its fixed parts and, for each part, the chosen alternative's subtree
    public void collectAll(Vector out) {
        if (!isAvailable()) {
            return;
        }
        out.addElement(this);
        for (int i = 0; i < children.length; i++) {
            children[i].collectAll(out);
        }
        if (items.length > 0) {
            items[index % items.length].collectAll(out);
        }
    }

    public int getType() {
        return type;
    }

    // part 0 is this node's own; part k follows the chosen alternative k levels down
    public int getIdPart(int part) {
        return part == 0 || items.length == 0 ? id : items[index % items.length].getIdPart(part - 1);
    }

    public int getNamePart(int part) {
        return part == 0 || items.length == 0 ? name : items[index % items.length].getNamePart(part - 1);
    }

    public int getTagPart(int part) {
        return part == 0 || items.length == 0 ? tag : items[index % items.length].getTagPart(part - 1);
    }

    // the avatar's id: this node's id with every choice of the tree appended in mixed radix
    public int getId() {
        Vector all = new Vector();
        collectAll(all);
        int value = id;
        for (int i = 0; i < all.size(); i++) {
            AvatarPart node = (AvatarPart) all.elementAt(i);
            if (node.items.length > 0) {
                value = value * node.items.length + node.index % node.items.length;
            }
        }
        return value;
    }

    public static AvatarPart[] toArray(Vector nodes) {
        AvatarPart[] array = new AvatarPart[nodes.size()];
        nodes.copyInto(array);
        return array;
    }

    public static AvatarPart[] childrenOf(AvatarPart node) {
        AvatarPart[] array = new AvatarPart[node.children.length];
        System.arraycopy(node.children, 0, array, 0, array.length);
        return array;
    }

    // every node below this one that collectAll reaches, the node itself left out
    public static AvatarPart[] descendantsOf(AvatarPart node) {
        Vector all = new Vector();
        node.collectAll(all);
        if (all.size() > 0) {
            all.removeElementAt(0);
        }
        return toArray(all);
    }
}
