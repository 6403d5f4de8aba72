/*
 * A full-screen logo screen. When shown, it opens a dialog with id 1 asking whether the user is
 * new. A dialog answer of 4 switches to screen type 5 and an answer of 5 switches to type 8, each
 * after dismissing this screen. Key events go to onKeyPressed unless a dialog is pending. All
 * other events end in super.handleEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Screen
{
  public SplashScreen()
  {
    super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);

    init();
    
    Widget item = new TiledItem(new Rect(0, 0, 240, 320), "logo_renrara", false, 3);
    super.addItem(item);
  }

  public final void paint(Graphics g)
  {
    super.paint(g);
    super.paintOverlay(g);
  }

  public final boolean handleEvent(Event event)
  {
    switch (event.type)
    {
      case 1:
      {
        // While a dialog is pending, the key falls through to super.handleEvent.
        if (hasPendingDialog())
          break;
        KeyPressEvent e = (KeyPressEvent) event;
        onKeyPressed(e.keyCode, e.keyAction);
        return true;
      }
      case 2:
      { 
         ActionEvent actionEvent = (ActionEvent)event;
         if (actionEvent.target == 1)
         {
           switch (actionEvent.value)
           {
           case 4:
             dismiss();
             ScreenManager.getInstance().setType(5);
             break;
           case 5:
             dismiss();
             ScreenManager.getInstance().setType(8);
             break;
           }
         }

         
         // For target 1, dismiss runs again after any switch above, and the event is still passed
         // on to super.
         switch (actionEvent.target)
         {
           case 1://close myself
             dismiss();
             return super.handleEvent(event);
           default:
             return super.handleEvent(event);//not our handler, pass it on
         }
      }
    }
    return super.handleEvent(event);
  }
  
  public final void onShow()
  {
    super.onShow();
    addItem(new DialogBox(this, 1, "Are You\na new user ?", 2));
  }
}
