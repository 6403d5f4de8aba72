package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SlideShow {

    public final void load(ResourceLoader resourceLoader, int n, ImageHolder imageHolder) throws IOException {
        DataInputStream dataInputStream = ResourceLoader.openResource("/00.bin");
        this.root = new SlideNode(dataInputStream);
        dataInputStream.close();
        this.root.setLevel(n);
        SlideNode slideNode = this.root;
        Vector vector = new Vector();
        slideNode.collect(vector);
        for (int i = vector.size() - 1; i > -1; --i) {
            if (((SlideNode)vector.elementAt(i)).getType() < 2) {
                vector.removeElementAt(i);
            }
        }
        this.nodes = SlideNode.toArray(vector);
        for (int i = 0; i < this.nodes.length; ++i) {
            DataInputStream dataInputStream2 = ResourceLoader.openResource(new StringBuffer().append("/").append(MathUtil.toHex8(this.nodes[i].getIdPart(0))).append(MathUtil.toHex8(this.nodes[i].getNamePart(0))).append(".drico").toString());
            this.nodes[i].animation = new FrameAnimation(dataInputStream2, imageHolder);
            dataInputStream2.close();
        }
        SlideNode[] arrslideNode = SlideNode.childrenOf(this.root);
        for (int i = 0; i < arrslideNode.length; ++i) {
            try {
                if (arrslideNode[i].hasOverlay == 0) continue;
                String string = MathUtil.toHex8(arrslideNode[i].getTagName(0));
                DataInputStream dataInputStream3 = ResourceLoader.openResource(new StringBuffer().append("/").append(string).append(".drchp").toString());
                arrslideNode[i].animation = new FrameAnimation(dataInputStream3, imageHolder);
                dataInputStream3.close();
                continue;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        this.advance();
        this.reload();
    }

    public final void reload() {
        this.cache.animations.removeAllElements();
        SlideNode[] arrslideNode = SlideNode.descendantsOf(this.root);
        for (int i = 0; i < arrslideNode.length; ++i) {
            try {
                FrameAnimation frameAnimation = (FrameAnimation)arrslideNode[i].animation;
                this.cache.addAnimation(frameAnimation);
                continue;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        SlideNode slideNode = this.root;
        Vector vector = new Vector();
        slideNode.collectAll(vector);
        for (int i = vector.size() - 1; i > -1; --i) {
            if (((SlideNode)vector.elementAt(i)).getType() >= 2) continue;
            vector.removeElementAt(i);
        }
        this.nodes = SlideNode.toArray(vector);
    }

    public final void advance() {
        if (this.current != null) {
            FrameAnimation frameAnimation = (FrameAnimation)this.current.animation;
            frameAnimation.setSequence(0);
            int n = 0;
            for (int i = 0; i < this.nodes.length; ++i) {
                if (this.nodes[i] != this.current) continue;
                n = i;
                break;
            }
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
            this.current = this.nodes[n - 1 > -1 ? n - 1 : this.nodes.length - 1];
        } else {
            this.current = this.nodes[this.nodes.length - 1];
        }
        FrameAnimation frameAnimation = (FrameAnimation)this.current.animation;
        frameAnimation.setSequence(1);
    }

    public final void paint(ImageRenderer paintContext, int n, int n2, int n3) {
        this.cache.draw(paintContext, 120, 214);
        int n4 = 0;
        int n5 = 0;
        for (int i = 0; i < this.nodes.length; ++i) {
            FrameAnimation frameAnimation = (FrameAnimation)this.nodes[i].animation;
            n4 += frameAnimation.frameWidth;
            n5 = Math.max(n5, frameAnimation.offsetY);
        }
        // center the row of slide icons horizontally
        n = (240 - n4) / 2;
        for (int i = 0; i < this.nodes.length; ++i) {
            FrameAnimation frameAnimation = (FrameAnimation)this.nodes[i].animation;
            frameAnimation.draw(paintContext, n + frameAnimation.frameWidth / 2, 256 + (n5 - frameAnimation.offsetY) / 2, false);
            n += frameAnimation.frameWidth;
        }
    }

    public SlideNode root;
    public SlideNode current;
    private SlideNode[] nodes;
    private View cache = new View();
}
