/*
 * Lists the media types of one category inside a titled frame. The list starts with an "any"
 * entry, followed by every MediaType whose category matches, each with a numbered shortcut tag.
 * Choosing an entry opens a MediaSearchScreen for that category and type. The back key leaves
 * according to the mode passed in, and input is mostly ignored while a dialog is open.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MediaTypeScreen extends Screen {

  public MediaTypeScreen(int mediaCategoryId, String title, byte returnMode) {
    initScreen();
    mode = returnMode;
    GameSettings settings = GameSettings.getInstance();
    categoryId = mediaCategoryId;
    categoryTitle = title;
    bounds = new Rect(4, 36, 232, 262);
    init();
    super.addWidget(createTitle(settings.getString(398), 8));

    // outer frame with the title
    ScrollingTextWidget widget = new ScrollingTextWidget(0, null, bounds, 0);
    widget.setImages(PanelStyle.getPreset(0),
        new TitledBorder(categoryTitle));
    widget.setLocked(false);
    super.addWidget(widget);

    // inner frame holding the list
    final Rect rInnards = new Rect(bounds.x + 2, bounds.y + 32 + 4, bounds.width - 4, bounds.height - 32 - 1 - 4 - 20);

    // The inner frame is inset 2 px and moved 36 px down from the outer frame: with bounds (4, 36,
    // 232, 262) it is (6, 72, 228, 205), since 262 - 57 = 205.
    widget = new ScrollingTextWidget(0, null, rInnards, 0);
    BorderFrame border;
    (border = new BorderFrame()).useCornersAndFill();
    widget.setImages(PanelStyle.getPreset(0), border);
    widget.setLocked(false);
    super.addWidget(widget);

    // The list is inset a further 4 px on each side, giving (10, 76, 220, 197). Its id 200 is how
    // handleEvent recognises list choices.
    ListPanel panel = new ListPanel(200, new Rect(rInnards.x + 4, rInnards.y + 4, rInnards.width - 8, rInnards.height - 8), null, 0);
    ScrollingTextWidget item = null;
    // "any" has id 0 and shortcut "1", so showDetails receives type 0 for it.
    item = createItem("any", 0, "1", 5);
    panel.addChild(item);
    panel.setContent(PanelStyle.getPreset(0));
    panel.highlightColor = 16777215;

    // one entry per type of this channel, with shortcuts numbered from 2
    MediaType[] typeEntries = settings.getMediaTypes();
    // Shortcuts continue from 2 and count only matching types; for example, matches at positions 0
    // and 5 get "2" and "3".
    int indexNo = 2;
    for(int typeIndex = 0; typeIndex < typeEntries.length; typeIndex++) {
      if(categoryId == typeEntries[typeIndex].categoryId) {
        item = createItem(typeEntries[typeIndex].name, typeEntries[typeIndex].id, "" + (indexNo++), 4);
        panel.addChild(item);
      }
    }

    addWidget(panel);
    setIdleTimeout(400);
  }

  private static ScrollingTextWidget createItem(String label, int id, String mnemonicString, int borders) {
    ScrollingTextWidget newItem = new ScrollingTextWidget(id, label, new Rect(0, 0, 100, 16));

    TiledItem squareTile = new TiledItem(new Rect(0, 0, 18, 16), "button_square", false, 20, 16, 16);
    newItem.setAttachedIcon(squareTile);

    // Each item gets its own style with all margins set to -1. The borders argument picks the
    // sides: 5 for "any" and 4 for the typed entries.
    PanelStyle panelStyle = new PanelStyle(-1, -1, 4281709);
    panelStyle.setAllMargins(-1);
    panelStyle.setBorderSides(borders);
    newItem.setImages(panelStyle, panelStyle);
    newItem.setAlignment(6);
    newItem.setMargins(2, 2);
    // A null mnemonic leaves tag unchanged.
    if(mnemonicString != null) {
      newItem.tag = mnemonicString;
    }

    return newItem;
  }

  public final void handleKey(int keyCode, int action) {
    // Action 32 with any key except 15 opens the "any" search when the active widget has id 400
    // and its parent has id 0. The key is passed on to the base screen either way.
    if(action == 32 && keyCode != 15) {
      Widget widget = getActive();
      if(widget.getParent().id == 0 && widget.id == 400) {
        showDetails(0, "any");
      }
    }

    super.handleKey(keyCode, action);
  }

  public final boolean handleEvent(Event elem) {
    switch(elem.type) {
      case 1:
        if(!isDialogOpen()) {
          KeyPressEvent event = (KeyPressEvent) elem;
          handleKey(event.keyCode, event.keyAction);
          return true;
        }
        break;
      case 2:
        ActionEvent action = (ActionEvent) elem;
        if(action.target == 546) {
          // Target 546 lowers the idle timeout to 100 before closing the dialog.
          setIdleTimeout(100);
          dismiss();
          return true;
        }
        break;
      case 4:
        if(!isDialogOpen()) {
          ItemEvent itemEvent = (ItemEvent) elem;
          boolean handled;
          Widget selected = itemEvent.item;

          // Choices from parent 300 are consumed with no action, choices from the list (200) open
          // the search, and anything else goes to the base screen.
          if(selected.getParent().id == 300) {
            handled = true;
          } else if(selected.getParent().id == 200) {
            showDetails(selected.id, selected.getLabel());
            handled = true;
          } else {
            handled = false;
          }

          if(handled) {
            return true;
          }
        }
        break;
      case 5:
        if(!isDialogOpen()) {
          KeyPressEvent event = (KeyPressEvent) elem;
          switch(event.keyCode) {
            // keyCode 1 acts as an action press through handleKey. keyCode 2 leaves: mode 0 posts
            // a NavigateEvent for this screen, mode 1 switches to screen type 14, mode 2 to type
            // 12, and any other mode does nothing.
            case 1:
              handleKey(32, 32);
              break;
            case 2:
              if(mode != 0) {
                if(mode == 1) {
                  ScreenManager.getInstance().setType(14);
                  break;
                }
                if(mode == 2) {
                  ScreenManager.getInstance().setType(12);
                }
                break;
              }
              GameView.addMessage(new NavigateEvent(id, this));
              break;
            default:
              break;
          }
          // Every type 5 event is consumed while no dialog is open.
          return true;
        }
        break;
      default:
        break;
    }

    return super.handleEvent(elem);
  }

  public final void paint(Graphics g) {
    // While a dialog is open, only the overlay is painted.
    if(!isDialogOpen()) {
      super.paint(g);
    } else {
      super.paintOverlay(g);
    }
  }

  private void showDetails(int mediaTypeId, String mediaTypeName) {
    // The search title joins the category title and type name with a slash, for example
    // "Music/any", and the idle timeout is set to 0 before the search is shown.
    MediaSearchScreen browse = new MediaSearchScreen(categoryId, mediaTypeId, categoryTitle + "/" + mediaTypeName, "");
    setIdleTimeout(0);
    showScreen(browse);
  }

  private Rect bounds;
  private byte mode;
  private int categoryId;
  private String categoryTitle;
}
