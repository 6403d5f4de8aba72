/*
 * Holds a mutable rectangle and a dirty flag that every constructor and setter raises; nothing
 * here clears it. intersect clips this rectangle to its overlap with another, while overlaps only
 * tests for a strict overlap.
 */
package unnamed;

public class Rect {

   public int x;
   public int y;
   public int width;
   public int height;
   public boolean dirty;


   public Rect(int x, int y, int width, int height) {
      this.set(x, y, width, height);
      this.dirty = true;
   }

   public Rect() {
      this.dirty = true;
   }

   public final void set(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.dirty = true;
   }

   public final void copyFrom(Rect other) {
      // A null source leaves this rectangle unchanged.
      if(other == null) {
         return;
      }

      this.x = other.x;
      this.y = other.y;
      this.width = other.width;
      this.height = other.height;
      this.dirty = true;
   }

   public final Rect copy() {
      return new Rect(this.x, this.y, this.width, this.height);
   }

   public final void setX(int x) {
      this.x = x;
      this.dirty = true;
   }

   public final void setY(int y) {
      this.y = y;
      this.dirty = true;
   }

   public final void setWidth(int width) {
      this.width = width;
      this.dirty = true;
   }

   public void setHeight(int height) {
      this.height = height;
      this.dirty = true;
   }

   public final void translate(int dx, int dy) {
      this.x += dx;
      this.y += dy;
      this.dirty = true;
   }

   public final boolean intersect(Rect other) {
      int top = this.y > other.y?this.y:other.y;
      int thisBottom = this.y + this.height;
      int otherBottom = other.y + other.height;
      int bottom = thisBottom < otherBottom?thisBottom:otherBottom;
      // Rectangles that only touch still intersect, giving zero height or width. When they are
      // disjoint, false is returned and this rectangle is left unchanged. (0,0,10,10) with
      // (5,5,10,10) becomes (5,5,5,5).
      if(top > bottom) {
         return false;
      } else {
         int left = this.x > other.x?this.x:other.x;
         int thisRight = this.x + this.width;
         int otherRight = other.x + other.width;
         int right = thisRight < otherRight?thisRight:otherRight;
         if(left > right) {
            return false;
         } else {
            this.setY(top);
            this.setHeight(bottom - top);
            this.setX(left);
            this.setWidth(right - left);
            return true;
         }
      }
   }

   public final boolean overlaps(Rect other) {
      // Edges that only touch do not count: (0,0,10,10) and (10,0,5,5) give false here, though
      // intersect would return true with width 0.
      return this.y < other.y + other.height && this.y + this.height > other.y && this.x < other.x + other.width && this.x + this.width > other.x;
   }
}
