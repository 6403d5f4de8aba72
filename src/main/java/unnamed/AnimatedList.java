/*
 * Runs a list panel through timed transitions driven by onTick: a slide that shifts every child
 * horizontally by scrollOffset, and a blink mode that toggles the first child's active state and x
 * position. startTransition begins a slide, remembers the focused child and makes the list
 * inactive. While the list is inactive, focus moves return null and activate calls do nothing.
 * When a slide-in completes, the list becomes active again and refocuses the remembered child.
 * paintContent draws the children at the shifted offset and, while active, an arrow and the
 * focused child's label beside the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedList extends ListPanel {

   private int savedIndex;
   private int scrollOffset = 0;
   /**
    * 0 idle, 1 sliding in, 2 sliding out, 3 blinking the first child.
    */
   private int transition = 0;
   private int elapsed = 0;
   private int stepCount = 0;
   private int stepInterval = 200;
   private int maxSteps = 15;
   public boolean active;
   private boolean showArrow = true;
   private TiledItem arrow;


   public AnimatedList(Rect bounds) {
      super(100, bounds, null, 0);
      this.transition = 0;
      this.active = true;
      this.arrow = new TiledItem(new Rect(0, 0, 8, 12), "arrow_left", true, 20, 8, 12);
   }

   /**
    * If a blink is still running, its first child is made inactive and put back at x 0 before the
    * slide replaces it.
    */
   public final void startTransition(boolean slideIn) {
      Widget first;
      if(this.transition == 3) {
         (first = this.childAt(0)).clearActive();
         first.setX(0);
         first.onShown();
      }

      this.transition = slideIn?1:2;
      this.active = false;
      this.savedIndex = this.indexOfActive();
      this.clearActive();
   }

   public final void onTick(long delta) {
      super.onTick(delta);
      if(this.transition != 0) {
         if(this.transition == 3) {
            this.elapsed += delta;
            if(this.elapsed > this.stepInterval) {
               Widget first = this.childAt(0);
               this.elapsed = 0;
               ++this.stepCount;
               if(first.isActive()) {
                  first.clearActive();
                  first.setX(-1);
                  first.onShown();
               } else {
                  first.activate(2);
                  first.setX(1);
                  first.onShown();
               }

               // With maxSteps 15 the blink ends after sixteen toggles, each coming once more than
               // 200 ms has built up.
               if(this.stepCount > this.maxSteps) {
                  this.stepCount = 0;
                  this.transition = 0;
                  first.clearActive();
                  first.setX(0);
                  first.onShown();
               }
            }

         } else {
            // Each full 10 ms of built-up time moves the offset one pixel. With delta 35 the loop
            // runs three times and keeps 5 ms for the next tick. A slide out from 0 reaches -28
            // after 28 steps.
            for(this.elapsed += delta; this.elapsed > 10; this.elapsed -= 10) {
               switch(this.transition) {
               case 1:
                  ++this.scrollOffset;
                  if(this.scrollOffset >= 0) {
                     this.scrollOffset = 0;
                     this.elapsed = 0;
                     this.transition = 0;
                     // active must be true before activate(2), because the overridden activate
                     // does nothing while the list is inactive.
                     this.active = true;
                     this.activate(2);
                     this.focusChild(this.savedIndex);
                  }
                  break;
               case 2:
                  --this.scrollOffset;
                  if(this.scrollOffset <= -28) {
                     this.scrollOffset = -28;
                     this.elapsed = 0;
                     this.transition = 0;
                  }
               }

               if(this.transition == 0) {
                  break;
               }
            }

         }
      }
   }

   public final void paintContent(Graphics graphics, int offsetX, int offsetY) {
      super.paintContent(graphics, offsetX + this.scrollOffset, offsetY);
      if(this.active && this.showArrow) {
         Widget current = this.childAt(this.indexOfActive());
         // The arrow sits 4 pixels inside the right edge, 7 pixels below the focused child's top
         // plus the inset. The label starts 8 pixels further right, outside the list's width.
         this.arrow.paintContent(graphics, offsetX + this.width - 4, offsetY + current.y + this.inset + 7);
         BitmapFont.getFont(3).drawString(graphics, current.getLabel(), offsetX + this.width + 4, offsetY + current.y + this.inset + 7, 20);
      }
   }

   public final Widget advanceFocus() {
      return this.active?super.advanceFocus():null;
   }

   public final Widget retreatFocus() {
      return this.active?super.retreatFocus():null;
   }

   public final void activate(int mode) {
      if(this.active) {
         super.activate(mode);
      }

   }

   public final void onShown() {
      super.onShown();
   }

   public final void hide() {
      if(this.arrow != null) {
         this.arrow.hide();
      }

      super.hide();
   }

   public final void show() {
      super.show();
      if(this.arrow != null) {
         this.arrow.show();
      }

   }
}
