/*
 * Holds sprite frames read from a stream plus sequences of frame indices, and tracks the current
 * sequence and the frame within it. Callers pick a sequence, step with nextFrame and draw the
 * current frame, optionally mirrored. The copy constructor shares the frame data but keeps its own
 * position and elapsed time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameAnimation {

    protected FrameAnimation(DataInputStream dis, ImageHolder holder) throws IOException {
        read(dis, holder);
    }

    protected FrameAnimation(FrameAnimation source) {
        frameSequences = source.frameSequences;
        frames = source.frames;
        duration = source.duration;
        frameWidth = source.frameWidth;
        offsetY = source.offsetY;
        speed = source.speed;
        elapsed = 0.0f;
    }

    /**
     * The index wraps modulo the sequence count, and the frame then advances from the current
     * frameIndex instead of restarting at zero.
     */
    protected final void setSequence(int index) {
        sequenceIndex = index % frameSequences.length;
        nextFrame();
    }

    public final void nextFrame() {
        frameIndex = (frameIndex + 1) % frameSequences[sequenceIndex].length;
    }

    /**
     * Example with frameWidth 32, frame.width 4 and screenX 100: x is 88 unflipped and 112
     * flipped, mirrored about screenX.
     */
    protected final void draw(ImageRenderer renderer, int screenX, int screenY, boolean flip) {
        SpriteFrame frame = frames[frameSequences[sequenceIndex][frameIndex]];
        if (flip) {
            renderer.drawFrame(frame.image, screenX + frameWidth / 2 - frame.width, screenY + frame.height - offsetY, 1);
            return;
        }
        renderer.drawFrame(frame.image, screenX + frame.width - frameWidth / 2, screenY + frame.height - offsetY, 0);
    }

    /**
     * Stream order: sequence count, each sequence as a short length plus index bytes, frame count
     * and frames, then frameWidth, offsetY, duration and speed.
     */
    private void read(DataInputStream dis, ImageHolder holder) throws IOException {
        frameSequences = new byte[dis.readShort()][];
        for (int i = 0; i < frameSequences.length; i++) {
            short seqLen = dis.readShort();
            frameSequences[i] = new byte[seqLen];
            dis.readFully(frameSequences[i]);
        }
        frames = new SpriteFrame[dis.readShort()];
        for (int j = 0; j < frames.length; j++) {
            frames[j] = new SpriteFrame(dis, holder);
        }
        frameWidth = dis.readShort();
        offsetY = dis.readShort();
        duration = dis.readInt();
        speed = dis.readFloat();
    }

    private byte[][] frameSequences;
    private SpriteFrame[] frames;
    int duration;
    int frameWidth;
    int offsetY;
    public float speed = 0.1f;
    private int sequenceIndex;
    int frameIndex;
    public float elapsed;
}
