/*
 * Builds a timed advert panel from optional text and raw image bytes, which removes itself from
 * its owner screen once its time runs out. onTick counts the remaining time down by each frame
 * delta, and show shrinks the panel when its content is shorter than the given view.
 */
package unnamed;

public final class AdvertBanner extends ListPanel {
  private int bannerHeight;
  private Screen owner;
  private int timeLeft = 0; // milliseconds until the banner closes
  private static int advertCount = 0;

  public AdvertBanner(Screen screen, int widgetId, short secondsLeft, Rect viewRect, String adText, byte[] adImage) {
    super(125, viewRect, null, 0);
    super.setContent(PanelStyle.getPreset(12));
    super.showScrollBar = false;
    bannerHeight = viewRect.height;
    owner = screen;
    // Seconds are kept as milliseconds, so 5 becomes 5000; even the largest short times 1000 fits
    // in an int.
    timeLeft = secondsLeft * 1000;
    if(adText != null) {
      super.addChild(new WrappedTextItem(400, new Rect(0, 0, 240, viewRect.height), adText, 3, 0, 0, 2));
    }

    if(adImage.length > 0) {
      FrameImage image = null;

      try {
        // The static counter gives each decoded image a distinct name. It advances even if
        // decoding throws, and a failed decode leaves image null.
        image = new FrameImage("advertImage" + (advertCount++), adImage, adImage.length);
      } catch(Throwable t) {
        t.printStackTrace();
      }

      ScrollingTextWidget widget = new ScrollingTextWidget(401, null, new Rect(0, 0, 0, 32), 3);
      widget.setAlignment(6);
      widget.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
      widget.setAttachedIcon(new TiledItem(new Rect(0, 0, 0, 0), image, 0));
      widget.setLocked(false);
      super.addChild(widget);
    }

    super.showScrollBar = false;
  }

  public final void onShown() {
    super.onShown();
  }

  public final void show() {
    super.show();
    super.onShown();
    // This only ever shrinks the panel: content 100 px tall in a 200 px banner gives 120, while
    // taller content keeps the original height.
    if(super.contentHeight < bannerHeight) {
      setHeight(super.contentHeight + 20);
    }

  }

  public final void onTick(long delta) {
    super.onTick(delta);
    timeLeft = (int) (timeLeft - delta);
    // The check uses <= 0, so a large delta that overshoots zero still triggers removal by this
    // panel's id.
    if(timeLeft <= 0) {
      owner.removeChildById(id);
    }

  }
}
