/*
 * Draws its children on an ellipse as a rotating dial: the active child sits at the current angle,
 * with up to five neighbours on each side wrapping around the child list. A ring of four-frame
 * shape icons is drawn too, along with the active child's label, a bobbing arrow and a caption
 * taken from its String tag. onShown computes the dial geometry and allocates the slot buffer, and
 * show reads dialBounds from it. hide releases the arrow sprite and drops the buffer, so onShown
 * must run again before the next paint. advanceFocus and retreatFocus offset the angle by one
 * step, and onTick eases it back to zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RotaryPicker extends WidgetGroup {
    private PanelStyle border;
    /**
     * Halved in advanceFocus and retreatFocus as the gap below which a new step is accepted;
     * onShown sets it to 36.
     */
    private int sweepAngle = 360;
    private long sideMargin = 0L;
    private int angle = 180;
    private int targetAngle = angle;
    /**
     * Nonzero while angle is still easing toward targetAngle.
     */
    private int moving = 0;
    private int centerX;
    private int centerY;
    private Rect dialBounds;
    private int elapsed = 0;
    private TiledItem shapeIcons = null;
    private ImageResource arrowSprite = null;
    private int itemWidthSum = 0;
    private int itemStep = 0;
    private int itemStepAlt = 0;
    private int visibleCount = 0;
    private int wheelCount = 0;
    /**
     * Scratch buffer of child or icon frame indices for one side of the dial, sized in onShown for
     * the larger of the two side counts.
     */
    private int[] slotIndices = null;
    private int bobOffset;
    private int bobStep;
    private int leftBase = 0;
    private int rightBase = 0;
    private int leftAngle = 0;
    private int rightAngle = 0;
    private long radiusX = 0L;
    private long radiusY = 0L;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Icon frame shown at the centre, kept in 0..3 and shifted by one on each step.
     */
    private int slotShift = 0;
    private int captionIndex;
    private BorderFrame animation;
    private RichTextView caption;

    public RotaryPicker(int id, Rect bounds, String text) {
        super(id, bounds, text, 17);
        this.border = new TitledBorder(text);
        state = 9;
        animation = new BorderFrame();
        animation.useCornersAndFill();
        caption = new RichTextView(0, new Rect(0, 30, 206, 50), new String(""), 0, 0, null, false);
        caption.setDefaultFont(2);
    }

    public final void paintContent(Graphics offG, int ofsX, int ofsY) {
        this.border.paint(offG, copy(), ofsX, ofsY);
        saveClip(offG);
        offG.setClip(ofsX + x + 5, ofsY + super.y, width - 10, height);

        // Paint left side icons
        FrameImage icon = shapeIcons.tileImage;
        // The icon ring uses half the current angle, so it turns at half the speed of the items.
        int midAngle = angle >> 1;

        // Left icons take frames slotShift-1, slotShift-2 and so on mod 4, folded into 0..3; with
        // slotShift 0 the first is -1 % 4 = -1, stored as 3.
        for (int i = 0, j = slotShift - 1; i < wheelCount; i++, j--) {
            int frame = j % 4;
            if (frame < 0) {
                frame = 4 - Math.abs(frame);
            }
            slotIndices[i] = frame;
        }

        for (int i = 0; i < wheelCount; i++) {
            // Slots are drawn farthest first so nearer icons overlap them; angles step by
            // itemStepAlt 12 from leftAngle, so at rest they run from 280 down to 196.
            int j = wheelCount - i;
            int k = midAngle + leftAngle - itemStepAlt * i;
            // The sine and cosine results are multiplied by the radius and shifted right 16 bits,
            // so they are taken as scaled by 65536.
            int dx = (int) (radiusX * Layout.sin(k)) >> 16;
            int dy = (int) (radiusY * Layout.cos(k)) >> 16;
            icon.setFrame(slotIndices[j - 1]);
            icon.drawFrame(offG, ofsX + dialBounds.x + dx + offsetX, ofsY + dialBounds.y + dy + offsetY);
        }

        // Paint right side icons
        for (int i = 0, j = slotShift + 1; i < wheelCount; i++, j++) {
            // slotShift is never negative, so no folding is needed on the right.
            slotIndices[i] = j % 4;
        }

        for (int i = 0; i < wheelCount; i++) {
            int j = wheelCount - i;
            int k = midAngle + rightAngle + itemStepAlt * i;
            int dx = (int) (radiusX * Layout.sin(k)) >> 16;
            int dy = (int) (radiusY * Layout.cos(k)) >> 16;
            icon.setFrame(slotIndices[j - 1]);
            icon.drawFrame(offG, ofsX + dialBounds.x + dx + offsetX, ofsY + dialBounds.y + dy + offsetY);
        }

        // Paint center icon
        int cx = (int) (radiusX * Layout.sin(midAngle + 180)) >> 16;
        int cy = (int) (radiusY * Layout.cos(midAngle + 180)) >> 16;
        icon.setFrame(slotShift);
        icon.drawFrame(offG, ofsX + dialBounds.x + cx + offsetX, ofsY + dialBounds.y + cy + offsetY);

        // Paint text-based child elements
        int total = children.length;
        int curIndex = indexOfActive();

        // Neighbour indices wrap around the child list; with three children and the first active,
        // the nearest left neighbour is -1 % 3 = -1, folded to 2.
        for (int i = 0, j = curIndex - 1; i < visibleCount; i++, j--) {
            int index = j % total;
            if (index < 0) {
                index = total - Math.abs(index);
            }
            slotIndices[i] = index;
        }

        for (int i = 0; i < visibleCount; i++) {
            int j = visibleCount - i;
            // With itemStep 20, the left items sit at 260, 280, 300, 320 and 340 plus the current
            // angle, drawn from the farthest at 260 to the nearest at 340.
            int k = angle + leftBase + itemStep * i;
            int dx = (int) (radiusX * Layout.sin(k)) >> 16;
            int dy = (int) (radiusY * Layout.cos(k)) >> 16;
            Widget child = childAt(slotIndices[j - 1]);
            child.paintContent(offG, ofsX + dialBounds.x + dx, ofsY + dialBounds.y + dy);
        }

        for (int i = 0, j = curIndex + 1; i < visibleCount; i++, j++) {
            slotIndices[i] = j % total;
        }

        for (int i = 0; i < visibleCount; i++) {
            int j = visibleCount - i;
            // Right items mirror this from rightBase 100 down to 20, again farthest first.
            int k = angle + rightBase - itemStep * i;
            int dx = (int) (radiusX * Layout.sin(k)) >> 16;
            int dy = (int) (radiusY * Layout.cos(k)) >> 16;
            Widget child = childAt(slotIndices[j - 1]);
            child.paintContent(offG, ofsX + dialBounds.x + dx, ofsY + dialBounds.y + dy);
        }

        // Paint central active element
        Widget activeChild = getActive();
        int cxActive = (int) (radiusX * Layout.sin(angle)) >> 16;
        int cyActive = (int) (radiusY * Layout.cos(angle)) >> 16;
        activeChild.paintContent(offG, ofsX + dialBounds.x + cxActive, ofsY + dialBounds.y + cyActive);

        // Paint label, cursor arrow and caption text of the active element
        if (isActive()) {
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP; the label sits above the dial bottom
            // by 10 plus a quarter of sideMargin.
            BitmapFont.getFont(0).drawString(offG, getActive().getLabel(),
                    ofsX + dialBounds.x + centerX,
                    ofsY + dialBounds.y - 10 + dialBounds.height - (int) (sideMargin >> 2),
                    17);
            arrowSprite.draw(offG, ofsX + dialBounds.x + centerX, ofsY + dialBounds.y + centerY + bobOffset - 5);

            Object tag = activeChild.tag;
            if (tag instanceof String) {
                String str = (String) tag;
                if (str != null) {
                    // The caption is reset only when the active index changes; onShown sets
                    // captionIndex to -1 so the first paint after it always updates.
                    if (curIndex != captionIndex) {
                        captionIndex = curIndex;
                        caption.setLabel(str);
                        caption.onShown();
                    }
                    caption.paintContent(offG, ofsX, ofsY);
                }
            }
        }

        restoreClip(offG);
    }

    public final void setItem(Widget item, int index) {
        // Items must be ScrollingTextWidget or the cast throws; each added item moves focus back
        // to child 0.
        ScrollingTextWidget widget = (ScrollingTextWidget) item;
        widget.setStyles(index, index);
        super.addChild(widget);
        focusChild(0);
    }

    public final void onShown() {
        super.onShown();
        dialBounds = border.getInnerBounds(copy());
        dialBounds.setY(dialBounds.y + 10);
        dialBounds.setHeight(dialBounds.height - 10);

        centerX = dialBounds.width >> 1;
        centerY = dialBounds.height >> 1;

        // With no children the geometry below is skipped and slotIndices stays unallocated.
        int count = children.length;
        // Shift binds looser than subtraction, so this is (width - caption.width) >> 1, centring
        // the caption.
        caption.setX(x + (width - caption.width >> 1));
        caption.setY(super.y + 30);
        captionIndex = -1;

        if (count > 0) {
            itemWidthSum = 0;
            for (int i = 0; i < count; i++) {
                Widget child = childAt(i);
                ScrollingTextWidget sw = (ScrollingTextWidget) child;
                sw.setFonts(-1, -1);
                sw.setX(centerX - (sw.width >> 1));
                sw.setY((dialBounds.height >> 1) - (sw.height >> 1));
                itemWidthSum += sw.width;
            }

            itemWidthSum /= count;
            // sideMargin is half the space left beside an average-width item; widths 40 and 60 in
            // a 200-wide dial give average 50 and margin 75.
            sideMargin = dialBounds.width - itemWidthSum >> 1;

            visibleCount = 5;
            wheelCount = 8;
            bobOffset = 0;
            bobStep = 1;

            // The buffer survives repeated onShown calls and is rebuilt only after hide clears it.
            if (slotIndices == null) {
                slotIndices = new int[Math.max(visibleCount, wheelCount)];
            }

            offsetX = dialBounds.width >> 1;
            offsetY = dialBounds.height >> 1;
            itemStep = 100 / visibleCount;
            itemStepAlt = 100 / wheelCount;

            leftBase = 260;
            rightBase = 100;
            leftAngle = 280;
            rightAngle = 80;

            radiusX = 160L;
            radiusY = 40L;
            sweepAngle = 36;

            resetAnimation();
        }
    }

    private void resetAnimation() {
        angle = targetAngle = 0;
    }

    public final Widget advanceFocus() {
        // While easing, a new step is refused (null) until the remaining gap is under sweepAngle /
        // 2, which is 18 with onShown's values; a 20 step falls to 10 after one tick, so the next
        // step is accepted then.
        if (moving != 0) {
            int delta = angle > targetAngle ? angle - targetAngle : targetAngle - angle;
            if (delta >= (sweepAngle >> 1)) return null;
        }

        resetAnimation();
        moving = 1;
        // Stepping forward moves slotShift down by one, turning 0 into -1 % 4 = -1 and then 3.
        slotShift = (slotShift - 1) % 4;

        if (slotShift < 0) {
            slotShift = 4 - Math.abs(slotShift);
        }

        // The dial jumps one step ahead and onTick eases it back to 0, so the new active item
        // slides into place.
        angle = itemStep;
        targetAngle = 0;
        return super.advanceFocus();
    }

    public final Widget retreatFocus() {
        if (moving != 0) {
            int delta = angle > targetAngle ? angle - targetAngle : targetAngle - angle;
            if (delta >= (sweepAngle >> 1)) return null;
        }

        resetAnimation();
        moving = 1;
        slotShift = (slotShift + 1) % 4;
        targetAngle = 0;
        // This mirrors advanceFocus from the other side; (slotShift + 1) % 4 cannot go negative.
        angle = -itemStep;
        return super.retreatFocus();
    }

    public final boolean isFocusable() {
        return true;
    }

    public final boolean isInteractive() {
        return true;
    }

    public final void onKeyPressed(int keyCode, int direction) {
        // Direction 24 steps back and 25 steps forward; other values are ignored.
        if (direction == 24) {
            retreatFocus();
        }
        if (direction == 25) {
            advanceFocus();
        }
    }

    public final void onTick(long dt) {
        // Inactive or locked pickers neither animate nor pass the tick to the base class.
        if (!isActive() || !isUnlocked()) return;

        if (moving != 0) {
            elapsed = (int) (elapsed + dt);
            // Each full 100 ms of accumulated time halves the gap, carrying the remainder; 20 goes
            // to 10, 5, 3, 2 and 1.
            while (elapsed > 100) {
                if (angle != targetAngle) {
                    int prev = angle;
                    angle -= (angle - targetAngle) >> 1;
                    // The shift leaves a gap of 1 unchanged, so the angle would stick at 1; this
                    // snaps it to the target. From below, -1 >> 1 is -1, so -20 reaches 0 by
                    // itself.
                    if (prev == angle) {
                        angle = targetAngle;
                        moving = 0;
                    }
                } else {
                    angle = targetAngle;
                    moving = 0;
                }
                elapsed -= 100;
            }
        }

        // The arrow bobs one pixel per tick between -9 and 9, independent of dt.
        bobOffset += bobStep;
        if (bobOffset >= 9) {
            bobStep = -1;
        } else if (bobOffset <= -9) {
            bobStep = 1;
        }

        super.onTick(dt);
    }

    public final void show() {
        // show depends on dialBounds from onShown; the arrow sprite acquired here is released by
        // name in hide.
        animation.setAllMargins(-20);
        caption.setStyles(PanelStyle.getPreset(0), animation);
        caption.setLocked(false);
        caption.show();

        arrowSprite = Resources.acquire("spr_arrow_green");
        shapeIcons = new TiledItem(dialBounds, "icons_darkshapes", true, 0, 32, 32);
        shapeIcons.show();
        shapeIcons.onShown();

        border.onEnter();
        super.show();
    }

    public final void hide() {
        caption.hide();
        border.onExit();
        slotIndices = null;
        Resources.release("spr_arrow_green");
        shapeIcons.hide();
        super.hide();
    }

    public final void activate(int targetId) {
        // After the base activation, focus is re-applied to the child already active.
        super.activate(targetId);
        focusChild(indexOfActive());
    }
}
