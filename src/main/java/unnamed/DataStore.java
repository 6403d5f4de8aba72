package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** the character tree of the city map: one animation per character part, loaded like AvatarBuilder.load but for every level and alternative */
public final class DataStore {
	public Vector items = new Vector();

	public DataStore() {
	}

	public final void load(ResourceLoader resourceLoader, ImageHolder imageHolder) throws IOException {
		DataInputStream input = ResourceLoader.openResource("/00.bin");
		AvatarPart root = new AvatarPart(input);
		input.close();
		Vector nodes = new Vector();
		collect(root, nodes);
		for (int i = 0; i < nodes.size(); i++) {
			AvatarPart node = (AvatarPart)nodes.elementAt(i);
			if (node.getType() < 2) {
				continue;
			}
			DataInputStream stream = ResourceLoader.openResource(new StringBuffer().append("/").append(MathUtil.toHex8(node.getIdPart(0))).append(MathUtil.toHex8(node.getNamePart(0))).append(".drico").toString());
			node.animation = new FrameAnimation(stream, imageHolder);
			stream.close();
			items.addElement(node.animation);
		}
	}

	/** every node of the tree, whatever its level and whichever alternative is chosen */
	private static void collect(AvatarPart node, Vector out) {
		out.addElement(node);
		AvatarPart[] children = AvatarPart.childrenOf(node);
		for (int i = 0; i < children.length; i++) {
			collect(children[i], out);
		}
		for (int i = 0; i < node.items.length; i++) {
			collect(node.items[i], out);
		}
	}

	/** a fresh copy of the animation for a character type, or null before anything is loaded */
	final FrameAnimation createSprite(int type) {
		if (items.size() == 0) {
			return null;
		}
		return new FrameAnimation((FrameAnimation)items.elementAt(Math.abs(type) % items.size()));
	}
}
