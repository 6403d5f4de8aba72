/*
 * A one-line picker widget that shows the chosen item's label, or a horizontal placeholder line
 * when nothing is chosen. It is framed by an arrow icon on the left and validate and combo icons
 * on the right. onShown places the icons and computes contentBounds, which paintContent then
 * reads, so layout must run before painting. Action 32 opens a message box listing the items
 * vector; picking one calls selectItem, which stores the choice, dismisses the box and can notify
 * the screen. Action 50 clears the choice, and show and hide pass through to the icons and both
 * skins.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChoiceField extends Widget {
  private PanelStyle selectedSkin;
  private PanelStyle unselectedSkin;
  private PanelStyle currentSkin;
  private TiledItem validateIcon;
  private TiledItem comboIcon;
  private TiledItem arrowIcon;
  /**
   * Gap in pixels between the arrow icon and the text area, used by both layout and painting.
   */
  private int padding = 10;
  public boolean hasValue = false;
  public Screen screen;
  private int valueWidth = 0;
  private boolean expanded = false;
  public Vector items = new Vector();
  public Widget selectedItem;
  private int fontIndex = 2;
  /**
   * Inner text area in widget coordinates, recomputed on every onShown.
   */
  private Rect contentBounds;
  /**
   * Scratch rectangle overwritten on every paint, first with the skin area and then with the text
   * area.
   */
  private Rect drawBounds = new Rect();
  public boolean notifyOnChange = false;
  private boolean disposed = false;

  public ChoiceField(int widgetId, Rect location, int initialState, Screen target) {
    super(widgetId, "", initialState);
    // Choosing and dismissing both go through the screen, so a null target is refused up front.
    if(target == null) {
      throw new IllegalArgumentException();
    }

    screen = target;
    state = 4;
    // The caller's rectangle is itself set to 16 px tall before its values are copied.
    location.setHeight(16);
    super.copyFrom(location);
    copyFrom(location);
    
    selectedSkin = PanelStyle.getPreset(17);
    unselectedSkin = PanelStyle.getPreset(17);
    // The overlay gets a "clear" soft key with code 50, the same code onKeyPressed treats as
    // clearing the choice.
    handler = new HudOverlay();
    (handler).showSoftKey(50, "clear", 2 ,1, 4);

    comboIcon = new TiledItem(new Rect(0, 0, 21, 22), "button_combo", false, 36, 21, 22);
    validateIcon = new TiledItem(new Rect(0, 0, 16, 15), "edit_validate", false, 36, 16, 15);
    arrowIcon = new TiledItem(new Rect(0, 0, 14, 14), "spr_arrow_orange", false, 36, 14, 14);
  }

  public final void dispose() {
    handler = null;
    disposed = true;
  }

  public final void onShown() {
    if(isActive()) {
      currentSkin = selectedSkin;
    } else {
      currentSkin = unselectedSkin;
    }

    if(currentSkin != null) {
      contentBounds = currentSkin.getInnerBounds(this);
    } else {
      contentBounds = new Rect();
      contentBounds.copyFrom(this);
    }

    // the arrow sits on the left, the text area starts after it
    if(arrowIcon != null) {
      // With a height of 16, the 14 px arrow sits 1 px down. The text area then shifts right and
      // narrows by 14 + 10 = 24 px.
      arrowIcon.setX(x);
      arrowIcon.setY(y + (super.height - 14) / 2);
      contentBounds.setX(contentBounds.x + arrowIcon.width + padding);
      contentBounds.setWidth(contentBounds.width - arrowIcon.width - padding);
      arrowIcon.onShown();
    }

    if(validateIcon != null) {
      validateIcon.setX((x + width - validateIcon.width));
      // Subtraction binds before the shift, so (16 - 15) >> 1 puts the 15 px icon at a 0 px
      // vertical offset.
      validateIcon.setY(y + (super.height - validateIcon.height >> 1));
      contentBounds.setWidth(contentBounds.width - validateIcon.width);
      validateIcon.onShown();
    }

    if(comboIcon != null) {
      // The combo icon sits just left of the validate icon, and its width is not taken out of
      // contentBounds.
      comboIcon.setX((x + width - validateIcon.width - comboIcon.width));
      comboIcon.setY(y + (super.height - comboIcon.height >> 1));
      comboIcon.onShown();
    }
  }

  public final void paintContent(Graphics g, int x, int y) {
    saveClip(g);
    // The first pass computes the skin area as in onShown: offset past the arrow and padding, and
    // narrowed by the arrow, the padding and the validate icon.
    this.drawBounds.copyFrom(this);
    if(arrowIcon != null) {
      this.drawBounds.translate(x + arrowIcon.width + padding, y);
      // The arrow is drawn only while activate has expanded the field, and the validate icon only
      // once a value is chosen.
      if(expanded) {
        arrowIcon.paintContent(g, x, y);
      }
      this.drawBounds.setWidth(this.drawBounds.width - arrowIcon.width - padding);
    } else {
      this.drawBounds.translate(x, y);
    }

    if(validateIcon != null) {
      if(hasValue) {
        validateIcon.paintContent(g, x, y);
      }
      this.drawBounds.setWidth(this.drawBounds.width - validateIcon.width);
    }

    // Nothing is drawn when the skin area lies entirely outside the current clip.
    if(!this.drawBounds.overlaps(super.clip)) {
      return;
    } else {
      if(currentSkin != null) {
        currentSkin.paint(g, drawBounds, 0, 0);
      }
      // The second pass takes the text area from onShown, moves it by the paint offset and clips
      // to it, so a long label cannot spill over the icons.
      this.drawBounds.copyFrom(contentBounds);
      this.drawBounds.translate(x, y);
      if(this.drawBounds.intersect(super.clip)) {
        g.setClip(this.drawBounds.x, this.drawBounds.y, this.drawBounds.width, this.drawBounds.height);
        int xPos = contentBounds.x + x;
        int yPos = contentBounds.y + y;
        String itemLabel;
        if(hasValue) {
          itemLabel = getLabel();
          // valueWidth is measured again from the current label on every paint.
          valueWidth = BitmapFont.getFont(fontIndex).stringWidth(itemLabel, 0, 0);
          BitmapFont.getFont(fontIndex).drawString(g, itemLabel, xPos - valueWidth, yPos, 20);
        } else {
          // no value chosen yet: draw a placeholder line
          g.setColor(0, 0, 0);
          int lineWidth = contentBounds.width;
          int lineX = contentBounds.x + x;
          int lineY = y + contentBounds.y + (contentBounds.height >> 1);
          g.drawLine(lineX, lineY, lineX + lineWidth, lineY);
        }

        // The clip is restored before the combo icon is drawn, so the icon is not cut by the text
        // clip.
        restoreClip(g);
        if(comboIcon != null) {
          comboIcon.paintContent(g, x, y);
        }
      }
    }
  }

  public final void show() {
    try {
      if(arrowIcon != null) {
        arrowIcon.show();
      }

      if(validateIcon != null) {
        validateIcon.show();
      }

      if(comboIcon != null) {
        comboIcon.show();
      }

      if(selectedSkin != null) {
        selectedSkin.onEnter();
      }

      if(unselectedSkin != null) {
        unselectedSkin.onEnter();
      }

      // A failure while showing icons or skins is printed and swallowed, and any steps after it,
      // including super.show, are skipped.
      super.show();
    } catch(Throwable e) {
      e.printStackTrace();
    }
  }

  public final void hide() {
    if(arrowIcon != null) {
      arrowIcon.hide();
    }

    if(validateIcon != null) {
      validateIcon.hide();
    }

    if(comboIcon != null) {
      comboIcon.hide();
    }

    if(selectedSkin != null) {
      selectedSkin.onExit();
    }

    if(unselectedSkin != null) {
      unselectedSkin.onExit();
    }

    super.hide();
  }

  public final void onTick(long delta) {
    if(!isActive()) {
      return;
    } else {
      return;
    }
  }

  public final void onKeyPressed(int keyCode, int action) {
    switch(action) {
      case 50:
        // clear the current choice
        hasValue = false;
        selectedItem = null;
        break;
      // Action 32 opens the list; every other action is ignored.
      case 32:
        showChoiceList();
        break;
      default:
        break;
    }
  }

  public final void clearActive() {
    // Losing focus collapses the field, switches back to the unselected skin and clears the
    // selected flag before the base class runs.
    currentSkin = unselectedSkin;
    expanded = false;
    setSelected(false);
    super.clearActive();
  }

  public final void activate(int dir) {
    super.activate(dir);
    expanded = true;
    currentSkin = selectedSkin;
  }

  public final boolean isFocusable() {
    // While the field is selected it cannot take focus or input.
    return !isSelected();
  }

  public final boolean isInteractive() {
    return !isSelected();
  }

  public final void addItem(Widget item) {
    items.addElement(item);
  }

  public final void selectItem(Widget item) {
    if(item == null) {
      // A null choice only closes the list and keeps the previous value.
      screen.dismiss();
    } else {
      setLabel(item.getLabel());
      hasValue = true;
      selectedItem = item;
      screen.dismiss();
      // The chosen item is reparented to this field after the list is dismissed. The screen is
      // notified only when notifyOnChange is set, and only after that dismissal.
      item.setParent(this);
      if(notifyOnChange) {
        screen.handleEvent(new ItemEvent(item));
      }
    }
  }

  public final void selectById(int id) {
    int i = 0;
    int count = items.size();
    Widget w = null;

    // The scan does not stop at a match, so with duplicate ids the last one wins. An id that
    // matches nothing leaves any earlier choice in place.
    while(i < count) {
      w = (Widget)items.elementAt(i);
      if(w.id == id) {
        hasValue = true;
        setLabel(w.getLabel());
        selectedItem = w;
      }
      ++i;
    }
  }

  public final int getSelectedId() {
    // Returns -1 when nothing is chosen.
    return hasValue ? selectedItem.id : -1;
  }

  public final void showChoiceList() {
    MessageBox msgBox = new MessageBox(screen, 4096, "Choose an item from the list below:", "Use your keypad to jump to the selection.", 2, this, 3, false);
    msgBox.timerActive = true;
    // The hint field sits 20 px in from the box's left and bottom edges, is 36 px narrower than
    // the box and 18 px tall, and is left disabled and inactive.
    msgBox.hint = new TextField(-141414, "", new Rect(msgBox.x + 20, msgBox.y + msgBox.height - 20, msgBox.width - 16 - 20, 18), 0, 0, false, msgBox);
    msgBox.hint.init();
    msgBox.hint.setEnabled(false);
    msgBox.hint.show();
    msgBox.hint.onShown();
    msgBox.hint.clearActive();
    int i = 0;
    // Items are listed in the order they were added. One that fails to add is printed and skipped,
    // so the rest still appear.
    for(int size = items.size(); i < size; i++) {
      Widget item = (Widget)items.elementAt(i);
      try {
        msgBox.addItem(item);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }

    screen.showScreen(msgBox);
    // Focus moves to the current choice only after the box is shown, using the selected item's id
    // as the list position.
    if(hasValue) {
      int index = selectedItem.id;
      msgBox.itemList.focusChild(index);
    }

  }
}
