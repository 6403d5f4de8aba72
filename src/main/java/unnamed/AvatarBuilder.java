/*
 * Builds an avatar editor from resources. load reads the part tree from "/00.bin", attaches a
 * FrameAnimation to each selectable part (type 2 or above) and to root children flagged with an
 * overlay, then selects a part and fills the preview. advance and retreat move the selection
 * through nodes, setting the old part's animation to sequence 0 and the new one's to sequence 1.
 * paint draws the preview and a centred row of the selectable parts' icons. root, current, nodes
 * and preview are shared by all these methods, so load must run before the others.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class AvatarBuilder {

    public final void load(ResourceLoader resourceLoader, int level, ImageHolder imageHolder) throws IOException {
        DataInputStream dataInputStream = ResourceLoader.openResource("/00.bin");
        this.root = new AvatarPart(dataInputStream);
        dataInputStream.close();
        this.root.setLevel(level);
        Vector vector = new Vector();
        this.root.collect(vector);
        // Walks backwards so that removing an element does not shift the ones still to be checked.
        for (int i = vector.size() - 1; i > -1; --i) {
            if (((AvatarPart)vector.elementAt(i)).getType() < 2) {
                vector.removeElementAt(i);
            }
        }
        this.nodes = AvatarPart.toArray(vector);
        for (int i = 0; i < this.nodes.length; ++i) {
            // The icon resource name is "/" plus the MathUtil.toHex8 strings for the part's id
            // part and name part, plus ".drico".
            DataInputStream dataInputStream2 = ResourceLoader.openResource(new StringBuffer().append("/").append(MathUtil.toHex8(this.nodes[i].getIdPart(0))).append(MathUtil.toHex8(this.nodes[i].getNamePart(0))).append(".drico").toString());
            this.nodes[i].animation = new FrameAnimation(dataInputStream2, imageHolder);
            dataInputStream2.close();
        }
        AvatarPart[] parts = AvatarPart.childrenOf(this.root);
        for (int i = 0; i < parts.length; ++i) {
            // A child whose overlay fails to load is reported and skipped, and the other children
            // still load.
            try {
                if (parts[i].hasOverlay == 0) continue;
                String string = MathUtil.toHex8(parts[i].getTagPart(0));
                DataInputStream dataInputStream3 = ResourceLoader.openResource(new StringBuffer().append("/").append(string).append(".drchp").toString());
                parts[i].animation = new FrameAnimation(dataInputStream3, imageHolder);
                dataInputStream3.close();
                continue;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // current is still null here, so advance selects nodes[0], which means nodes must not be
        // empty.
        this.advance();
        this.reload();
    }

    public final void reload() {
        // Rebuilds the preview from scratch, adding each descendant's animation in the order
        // descendantsOf returns them.
        this.preview.animations.removeAllElements();
        AvatarPart[] parts = AvatarPart.descendantsOf(this.root);
        for (int i = 0; i < parts.length; ++i) {
            try {
                // If a part's animation is not a FrameAnimation, the cast fails, the error is
                // printed and that part is left out.
                FrameAnimation frameAnimation = (FrameAnimation)parts[i].animation;
                this.preview.addAnimation(frameAnimation);
                continue;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // nodes is rebuilt from collectAll with the same type filter, keeping only parts of type 2
        // or above.
        Vector vector = new Vector();
        this.root.collectAll(vector);
        for (int i = vector.size() - 1; i > -1; --i) {
            if (((AvatarPart)vector.elementAt(i)).getType() >= 2) continue;
            vector.removeElementAt(i);
        }
        this.nodes = AvatarPart.toArray(vector);
    }

    public final void advance() {
        if (this.current != null) {
            FrameAnimation frameAnimation = (FrameAnimation)this.current.animation;
            frameAnimation.setSequence(0);
            int n = 0;
            // If current is not found in nodes, n stays 0 and the selection moves to index 1.
            for (int i = 0; i < this.nodes.length; ++i) {
                if (this.nodes[i] != this.current) continue;
                n = i;
                break;
            }
            // Wraps around: with 3 nodes and current at index 2, (2+1)%3 selects index 0.
            this.current = this.nodes[(n + 1) % this.nodes.length];
        } else {
            this.current = this.nodes[0];
        }
        FrameAnimation frameAnimation = (FrameAnimation)this.current.animation;
        frameAnimation.setSequence(1);
    }

    public final void retreat() {
        if (this.current != null) {
            FrameAnimation frameAnimation = (FrameAnimation)this.current.animation;
            frameAnimation.setSequence(0);
            int n = 0;
            for (int i = 0; i < this.nodes.length; ++i) {
                if (this.nodes[i] != this.current) continue;
                n = i;
                break;
            }
            // Wraps backwards: at index 0 of 3 nodes, index 2 is selected.
            this.current = this.nodes[n - 1 > -1 ? n - 1 : this.nodes.length - 1];
        } else {
            // With nothing selected yet, retreat starts from the last part.
            this.current = this.nodes[this.nodes.length - 1];
        }
        FrameAnimation frameAnimation = (FrameAnimation)this.current.animation;
        frameAnimation.setSequence(1);
    }

    public final void paint(ImageRenderer paintContext, int n, int n2, int n3) {
        this.preview.draw(paintContext, 120, 214);
        int n4 = 0;
        int n5 = 0;
        // The first pass sums the icon widths into n4 and keeps the largest offsetY in n5.
        for (int i = 0; i < this.nodes.length; ++i) {
            FrameAnimation frameAnimation = (FrameAnimation)this.nodes[i].animation;
            n4 += frameAnimation.frameWidth;
            n5 = Math.max(n5, frameAnimation.offsetY);
        }
        // center the row of part icons horizontally
        n = (240 - n4) / 2;
        for (int i = 0; i < this.nodes.length; ++i) {
            FrameAnimation frameAnimation = (FrameAnimation)this.nodes[i].animation;
            // x is the icon's centre, and y moves icons with a smaller offsetY down by half the
            // difference. For example, widths 40 and 60 give n4=100, a start x of 70 and centres
            // at 90 and 140; with n5=20, an icon whose offsetY is 10 is drawn at y 261.
            frameAnimation.draw(paintContext, n + frameAnimation.frameWidth / 2, 256 + (n5 - frameAnimation.offsetY) / 2, false);
            n += frameAnimation.frameWidth;
        }
    }

    public AvatarPart root;
    /**
     * Null until the first advance or retreat; the selected part's animation plays sequence 1.
     */
    public AvatarPart current;
    /**
     * Selectable parts (type 2 or above) in the order that advance and retreat step through.
     */
    private AvatarPart[] nodes;
    private View preview = new View();
}
