/*
 * Tracks the scroll offset of a 240x320 view in static fields shared by every caller. centerOn
 * jumps straight to a cell, scrollToward eases toward a target, and getViewport reports the
 * resulting rectangle.
 */
package unnamed;

  public final class Camera {
    /** top-left corner of the view */
    public static int scrollY, scrollX;
    private static ViewBounds viewport = new ViewBounds();

    public Camera() {
        new ViewBounds((short)10, (short)10, (short)230, (short)310);
    }    

    public final void centerOn(int focusX, int focusY) {
       final Cell cell = Actor.locate(new Cell(focusX, focusY));
       // Subtracting half the view size (120 and 160) puts the located cell at the centre of the
       // view.
       scrollX = cell.x - 120;
       scrollY = cell.y - 160;
    }

    /** sets the viewport to the current 240x320 view */
    public static ViewBounds getViewport() {
        // One static ViewBounds is reused, so each call overwrites the rectangle returned earlier;
        // the values are narrowed to short.
        viewport.left = (short)scrollX;
        viewport.top = (short)scrollY;
        viewport.right = (short)(scrollX + 240);
        viewport.bottom = (short)(scrollY + 320);
        return viewport;
    }

    // moves the view toward the target once it leaves a box around the center
    public static void scrollToward(int targetX, int targetY) {
        int adjust, centerX = scrollX + 120, centerY = scrollY + 160;
        int left = targetX - centerX;
        int top = targetY - centerY;
        // The dead zone is -26..26 horizontally. For example, left = -40 gives half(-15) = -8, so
        // scrollX moves 8 px left, and left = 40 gives half(15) = 7. A horizontal step is never
        // smaller than 2 px.
        if(left + 1 < -25) {
            adjust = half(left - -25);
            scrollX += adjust < -2 ? adjust : -2;
        } else if(left > 26) {
            scrollX += Math.max(half(left - 25), 2);
        }

        // The vertical dead zone is -30..30. For example, top = 31 gives half(1) = 0, which is
        // raised to the 1 px minimum.
        if(top < -30) {
            adjust = half(top - -30);
            scrollY += Math.min(adjust, -1);
        } else if(top > 30) {
            int vDelta = half(top - 30);
            scrollY += Math.max(vDelta, 1);
        }
    }

    /**
     * An arithmetic shift rounds toward negative infinity, so half(-15) is -8, not -7.
     */
    private static int half(int a) { return a >> 1; }
}
