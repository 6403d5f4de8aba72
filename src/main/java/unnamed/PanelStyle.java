/*
 * Describes how a panel background is painted and how much room its border and margins take. It
 * provides a two-band fill, an optional border and the conversion between outer and inner bounds.
 * A colour of -1 turns that part off, and a -1 border colour also makes the border and margins
 * take no space. getPreset returns shared instances from a fixed table for low indices and builds
 * image-based frames fresh for higher ones. paint, the bounds methods, isOpaque, onEnter and
 * onExit are overridable, and the base onEnter and onExit do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PanelStyle {

   private int topColor;
   private int bottomColor;
   private int borderColor;
   protected int borderWidth;
   protected int marginLeft;
   protected int marginRight;
   protected int marginTop;
   protected int marginBottom;
   /**
    * Bit mask of the sides to outline; the default of 15 draws full rectangles.
    */
   private int borderSides;
   private static final PanelStyle[] presets;

   /**
    * The result is a BorderFrame with all four margins set to the given value; the presets pass
    * negative margins.
    */
   private static PanelStyle createNamedStyle(String imageName, int tileWidth, int tileHeight, int margin) {
      BorderFrame frame;
      (frame = new BorderFrame(imageName, tileWidth, tileHeight)).setAllMargins(margin);
      return frame;
   }

   public PanelStyle() {
      this.topColor = -1;
      this.bottomColor = -1;
      this.borderColor = -1;
      this.borderWidth = 1;
      this.marginLeft = 1;
      this.marginRight = 1;
      this.marginTop = 1;
      this.marginBottom = 1;
      this.borderSides = 15;
   }

   public PanelStyle(int topColor, int bottomColor, int borderColor) {
      this.topColor = -1;
      this.bottomColor = -1;
      this.borderColor = -1;
      this.borderWidth = 1;
      this.marginLeft = 1;
      this.marginRight = 1;
      this.marginTop = 1;
      this.marginBottom = 1;
      this.borderSides = 15;
      this.topColor = topColor;
      this.bottomColor = bottomColor;
      this.borderColor = borderColor;
   }

   /**
    * Builds a style with both fill colours off, border colour 3, border width 0 and all margins 3.
    */
   private PanelStyle(int first, int second, int third, int fourth) {
      this(-1, -1, 3);
      this.borderWidth = 0;
      this.setAllMargins(3);
   }

   public final void setBorderWidth(int borderWidth) {
      this.borderWidth = borderWidth;
   }

   public final void setAllMargins(int margin) {
      this.setMargins(margin, margin, margin, margin);
   }

   public final void setMargins(int left, int right, int top, int bottom) {
      this.marginLeft = left;
      this.marginRight = right;
      this.marginTop = top;
      this.marginBottom = bottom;
   }

   public void paint(Graphics graphics, Rect bounds, int offsetX, int offsetY) {
      offsetX += bounds.x;
      offsetY += bounds.y;
      int width = bounds.width;
      // The top band takes a third of the height, rounded down, and the bottom band takes the
      // rest: height 10 gives 3 and 7.
      int topHeight = bounds.height / 3;
      int bottomHeight = bounds.height - topHeight;
      if (this.topColor != -1) {
         graphics.setColor(this.topColor);
         graphics.fillRect(offsetX, offsetY, width, topHeight);
      }

      if (this.bottomColor != -1) {
         graphics.setColor(this.bottomColor);
         graphics.fillRect(offsetX, offsetY + topHeight, width, bottomHeight);
      }

      if (this.borderColor != -1 && this.borderSides != 0) {
         graphics.setColor(this.borderColor);
         if (this.borderSides == 15) {
            // Nested rectangles, each one pixel further in, form a border borderWidth pixels
            // thick. drawRect covers its width plus one pixel, hence the minus one.
            for(int inset = 0; inset < this.borderWidth; ++inset) {
               graphics.drawRect(offsetX + inset, offsetY + inset, width - (inset << 1) - 1, topHeight + bottomHeight - (inset << 1) - 1);
            }
         } else {
            // borderSides bits: 1 = top, 2 = right, 4 = bottom, 8 = left
            if ((this.borderSides & 2) != 0) {
               graphics.drawLine(offsetX + width, offsetY, offsetX + width, offsetY + topHeight + bottomHeight);
            }

            if ((this.borderSides & 4) != 0) {
               graphics.drawLine(offsetX, offsetY + topHeight + bottomHeight, offsetX + width, offsetY + topHeight + bottomHeight);
            }

            if ((this.borderSides & 8) != 0) {
               graphics.drawLine(offsetX, offsetY, offsetX, offsetY + topHeight + bottomHeight);
            }

            if ((this.borderSides & 1) != 0) {
               graphics.drawLine(offsetX, offsetY, offsetX + width, offsetY);
            }

         }
      }
   }

   public final void setBorderSides(int borderSides) {
      this.borderSides = borderSides;
   }

   /**
    * Shrinks by the border and the margin on each side: outer (0, 0, 100, 50) with border width 1
    * and margins 1 gives (2, 2, 96, 46). Without a border colour it returns a new copy.
    */
   public Rect getInnerBounds(Rect outer) {
      if (this.borderColor == -1) {
         Rect inner = new Rect();
         inner.copyFrom(outer);
         return inner;
      } else {
         return new Rect(outer.x + this.borderWidth + this.marginLeft, outer.y + this.borderWidth + this.marginTop, outer.width - (this.borderWidth << 1) - (this.marginLeft + this.marginRight), outer.height - (this.borderWidth << 1) - (this.marginBottom + this.marginTop));
      }
   }

   public Rect getOuterBounds(Rect inner) {
      // With no border colour the argument itself is returned, not a copy, so changing the result
      // changes the caller's rect.
      return this.borderColor == -1 ? inner : new Rect(inner.x - this.borderWidth - this.marginLeft, inner.y - this.borderWidth - this.marginTop, inner.width + (this.borderWidth << 1) + (this.marginLeft + this.marginRight), inner.height + (this.borderWidth << 1) + (this.marginTop + this.marginBottom));
   }

   public int getBorderWidth() {
      return this.borderWidth;
   }

   public boolean isOpaque() {
      return true;
   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public static TitledBorder newBuilder() {
      return new TitledBorder(null);
   }

   /**
    * Indices 0 to 10 return the same shared instance on every call, so changing one affects every
    * user. Indices 11 to 22 build a new frame per call, and 15, 16 and anything above 22 give
    * null. A negative index throws ArrayIndexOutOfBoundsException.
    */
   public static PanelStyle getPreset(int index) {
      if(index < presets.length) {
         return presets[index];
      } else {
         switch(index) {
         case 11:
            return createNamedStyle("bg_border", 10, 10, -2);
         case 12:
            return createNamedStyle("xaos", 16, 16, -8);
         case 13:
            return createNamedStyle("m", 16, 16, -10);
         case 14:
            BorderFrame frame;
            (frame = (BorderFrame)createNamedStyle("bg_border2", 32, 32, -32)).useCornersAndFill();
            return frame;
         case 15:
         case 16:
         default:
            return null;
         case 17:
            return new SegmentedFrame("editbox", 16, 16, 3, 1);
         case 18:
            return new SegmentedFrame("button_blue", 16, 32, 5, 5);
         case 19:
            return new SegmentedFrame("button_black_enabled", 14, 22, 5, 1);
         case 20:
            return new SegmentedFrame("button_black_disabled", 14, 22, 5, 1);
         case 21:
            return new SegmentedFrame("button_blue2", 16, 22, 3, 1);
         case 22:
            return createNamedStyle("editboxMultiLine", 16, 16, -14);
         }
      }
   }

   static {
      // Entry 0 has every colour off, so it paints nothing and its bounds pass through unchanged.
      // Entry 10 comes from the private four-argument constructor.
      PanelStyle[] styles = new PanelStyle[]{new PanelStyle(-1, -1, -1), new PanelStyle(7438480, 5333104, 0), new PanelStyle(8561416, 6130439, 8757443), new PanelStyle(14871794, 14871794, -1), new PanelStyle(12634581, 12634581, -1), new PanelStyle(8561416, 6130439, -1), new PanelStyle(14871794, 14871794, 0), new PanelStyle(16777215, 16777215, 0), new PanelStyle(8757443, 8757443, 0), new PanelStyle(16733525, 16733525, 0), null};
      styles[10] = new PanelStyle(-1, -1, 3, 3);
      presets = styles;
   }
}
