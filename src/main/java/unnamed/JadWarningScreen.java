/*
 * Checks at show time whether the midlet is signed. If it is, the screen moves straight to screen
 * type 1; otherwise its children are replaced with a two-button warning dialog. handleEvent
 * consumes every event. An action with value 4 opens a web address and closes the midlet, and any
 * other action clears pending state and moves to screen type 1.
 */
package unnamed;

import renrara.iCMidlet;

public final class JadWarningScreen extends Screen {

   public JadWarningScreen() {
      super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
      super.init();
   }

   public final void onShow() {
      if(iCMidlet.isSigned()) {
         ScreenManager.getInstance().setType(1);
      } else {
         this.clearChildren();
         DialogBox dialog;
         super.showDialog(dialog = new DialogBox(this, 0, "Warning! An incorrect JAD file has been detected. You can easily download the official version of i-Citizen from http://www.appsite.example for free or use the browser on your handsets and go to http://wap.appsite.example make sure you choose the correct make and model of the build for your handset. We are constantly adding new handsets to our supported list so if you don\uFFFDt find your handset listed please visit the site regularly or email support@appsite.example for support.\nIt is important that you install the correct version of i-Citizen to your handset otherwise many features of the application may not work correctly or not work at all. i-Citizen requires the correct JAD file to operate correctly thus a pirated version may behave erratically by launching unwanted system messages or alerts. In many cases you may experience problems entering cities or downloading contents that you have purchased.\n\nDo you want to download correct version of renraRa now?", 2));
         dialog.setButtonLabels("Yes", "No");
      }

      super.onShow();
   }

   public final boolean handleEvent(Event event) {
      super.handleEvent(event);
      if(event.type == 2) {
         if(((ActionEvent)event).value == 4) {
            try {
               // A failed launch is only printed; the midlet closes either way.
               iCMidlet.launchURL("http://wap.appsite.example/");
            } catch (Exception e) {
               e.printStackTrace();
            }

            iCMidlet.close();
         } else {
            this.clearPending();
            ScreenManager.getInstance().setType(1);
         }

         return true;
      } else {
         // Non-action events are still passed to the superclass first and are also reported as
         // handled.
         return true;
      }
   }
}
