package unnamed;

import javax.microedition.lcdui.Graphics;

// start-up step after the "logo" fade: shows the application's own logo, then goes on to the terms (type 3)
public final class RenraraLogoScreen extends Screen
{
    private long elapsedTime;
    private int state;

    public RenraraLogoScreen() {
        super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
        this.state = 0;
        this.addChild(new TiledItem(new Rect(0, 0, 240, 320), "logo_renrara", false, 3));
    }

    public final void onShow() {
        super.onShow();
        this.elapsedTime = 0L;
        this.resetFade();
    }

    public final void update(final long millis) {
        super.update(millis);
        if (this.state == 0) {
            if (this.getFadeLevel() == 255) {
                this.fadeTo(0, 1000);
            }
            if (this.getFadeLevel() == 0) {
                this.state = 1;
            }
        }
        if (this.state == 1) {
            this.elapsedTime += millis;
            if (this.elapsedTime > 1000L) {
                this.state = 2;
            }
        }
        if (this.state == 2) {
            ScreenManager.getInstance().setType(3);
        }
    }

    public final void paint(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        super.paint(graphics);
    }
}
