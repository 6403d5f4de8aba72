/*
 * Groups FrameAnimation objects that are drawn at one position and switched together, kept in
 * ascending order of duration. Adding an animation inserts a copy at its sorted place and rewinds
 * every animation to frame zero.
 */
package unnamed;

import java.util.Vector;

public final class View {
    public Vector animations = new Vector();
    boolean mirrored = false;

    public final void draw(ImageRenderer r, int x, int y) {
        // Draws in list order, so animations with shorter durations are painted first.
        for (int i = 0; i < animations.size(); i++) {
            ((FrameAnimation) animations.elementAt(i)).draw(r, x, y, mirrored);
        }
    }

    public final void setSequenceAll(int seq) {
        for (int i = 0; i < animations.size(); i++) {
            ((FrameAnimation) animations.elementAt(i)).setSequence(seq);
        }
    }

    private void resetAll() {
        for (int i = 0; i < animations.size(); i++) {
            FrameAnimation anim = (FrameAnimation) animations.elementAt(i);
            anim.frameIndex = 0;
            anim.elapsed = 0.0f;
        }
    }

    protected final void addAnimation(FrameAnimation anim) {
        if (anim == null) {
            throw new IllegalArgumentException();
        }
        // What is stored is the copy made by the FrameAnimation copy constructor, not the
        // argument.
        FrameAnimation anim2 = new FrameAnimation(anim);
        int i = 0;
        boolean inserted = false;
        while (i < this.animations.size()) {
            FrameAnimation curAnim = (FrameAnimation) this.animations.elementAt(i);
            // Because the test is strictly less-than, a new animation goes after any with equal
            // duration: durations 2, 5 plus a new 5 give 2, 5, new 5.
            if (anim2.duration < curAnim.duration) {
                this.animations.insertElementAt(anim2, i);
                inserted = true;
                break;
            }
            i++;
        }
        if (!inserted) {
            this.animations.addElement(anim2);
        }
        // Every add resets frameIndex and elapsed for all animations, so they restart together.
        resetAll();
    }
}
