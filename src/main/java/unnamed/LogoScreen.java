/*
 * Shows the logo full screen as a sequence driven by update. State 0 waits for the fade level to
 * go from 255 to 0. State 1 holds until more than 1000 of summed update time has passed. State 2
 * fades back to 255. State 3 asks ScreenManager for screen type 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoScreen extends Screen
{
    private long elapsedTime;
    private int shownState;
    private int fadingOutState;
    private int doneState;
    private int state;

    @Override
    public final void update(final long n) {
        super.update(n);
        // The state checks are plain ifs run in order, so one update can pass through several
        // states: the call in which the fade level reaches 0 also adds its n to elapsedTime.
        if (this.state == 0) {
            if (this.getFadeLevel() == 255) {
                this.fadeTo(0, 1000);
            }
            if (this.getFadeLevel() == 0) {
                this.state = this.shownState;
            }
        }
        if (this.state == this.shownState) {
            this.elapsedTime += n;
            // Worked example: with steps of 50, twenty updates give exactly 1000, which does not
            // pass; the 21st gives 1050 and starts the fade out.
            if (this.elapsedTime > 1000L) {
                this.state = this.fadingOutState;
            }
        }
        if (this.state == this.fadingOutState) {
            if (this.getFadeLevel() == 0) {
                this.fadeTo(255, 1000);
            }
            if (this.getFadeLevel() == 255) {
                this.state = this.doneState;
            }
        }
        if (this.state == this.doneState) {
            ScreenManager.getInstance().setType(2);
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        // Covers the full 240x320 area before super.paint draws the children over it.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        super.paint(graphics);
    }

    @Override
    public final void onShow() {
        super.onShow();
        this.elapsedTime = 0L;
        this.resetFade();
    }

    public LogoScreen() {
        super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
        this.shownState = 1;
        this.fadingOutState = 2;
        this.doneState = 3;
        this.state = 0;
        this.addChild(new TiledItem(new Rect(0, 0, 240, 320), "logo", false, 3));
    }
}
