/*
 * Shows a full-screen logo and, when shown, a confirmation dialog naming the device's manufacturer
 * and model in its %1 slot. The dialog answers through action target 11, which leads to screen
 * type 4 when the value is 4 and to type 22 otherwise. Targets 12 and 13 pick a storage path,
 * either the first file GameSettings finds or a folder chosen in a FolderPickerScreen, and then
 * bring the same dialog back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

  public final class HandsetCheckScreen extends Screen {
  public HandsetCheckScreen() {
	  super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
	  init();
    super.addWidget(new TiledItem(new Rect(0, 0, 240, 320), "logo_renrara", false, 3));
  }

  public final void paint(Graphics g)
  {
    // The overlay is painted after the screen, so open dialogs appear on top.
    super.paint(g);
    super.paintOverlay(g);
  }

  public final boolean handleEvent(Event elem) {
    switch(elem.type) {
      case 1:
    	// Keys reach handleKey only when no dialog is open; otherwise the event falls through to
    	// the base screen.
    	if(!isDialogOpen()) {
          KeyPressEvent keyEvent = (KeyPressEvent) elem;
          handleKey(keyEvent.keyCode, keyEvent.keyAction);
          return true;
        }
        break;
      case 2:
        ActionEvent event = (ActionEvent) elem;
        switch(event.target) {
          case 11:
            // The dialog is dismissed before the screen type changes, whatever the value.
            dismiss();
            if(4 == event.value) {
              ScreenManager.getInstance().setType(4);
            } else {
              ScreenManager.getInstance().setType(22);
            }
            break;
          case 12: {
            // Value 4 opens a folder picker at the root and waits. Any other value takes the first
            // file path and asks for confirmation again.
            if(event.value == 4) {
              showScreen(new FolderPickerScreen(this, "/"));
              break;
            }
            GameSettings settings;
            String firstFilePath = (settings = GameSettings.getInstance()).findFirstFile();
            settings.setChosenPath(firstFilePath);

            String templateArgs[] = new String[1];
            templateArgs[0] = GameSettings.getManufacturer() + " " + GameSettings.getModel();
            String message = GameSettings.formatTemplate("This is a generic Nokia Build. I-citizen's default setting is the %1. Is this correct?", templateArgs);
            showScreen(new DialogBox(this, 11, message, 2));
            break;
          }
          case 13: {
        	GameSettings settings = GameSettings.getInstance();
            // Value 1 casts the current overlay to FolderPickerScreen, so it relies on the picker
            // opened under target 12 still being shown; the picker's path gets a leading slash.
            if(event.value == 1) {
            	// take the path chosen in the folder picker
                FolderPickerScreen folderPicker = (FolderPickerScreen)getOverlay();
                String selectedPath = "/" + folderPicker.getSelectedPath();
                GameSettings.getInstance().setChosenPath(selectedPath);
            } else {
            	String firstFilePath = settings.findFirstFile();
            	settings.setChosenPath(firstFilePath);
            }

            String templateArgs[] = new String[1];
            templateArgs[0] = GameSettings.getManufacturer() + " " + GameSettings.getModel();
            String message = GameSettings.formatTemplate("This is a generic Nokia Build. I-citizen's default setting is the %1. Is this correct?", templateArgs);
            showScreen(new DialogBox(this, 11, message, 2));
            break;
          }
          default:
            break;
        }

        // Every action event is reported as handled, including unknown targets.
        return true;
      default:
        break;
    }

    return super.handleEvent(elem);
  }

  public final void onShow() {
    super.onShow();
    
    GameSettings.getInstance();
    
    String templateArgs[] = new String[1];
    templateArgs[0] = GameSettings.getManufacturer() + " " + GameSettings.getModel();
    // This is the same prompt that cases 12 and 13 rebuild, with manufacturer and model joined by
    // a space.
    String message = GameSettings.formatTemplate("This is a generic Nokia Build. I-citizen's default setting is the %1. Is this correct?", templateArgs);
    showScreen(new DialogBox(this, 11, message, 2));
  }
}
