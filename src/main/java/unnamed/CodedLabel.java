/*
 * Holds a code with an optional label and flags; the one-argument constructor leaves the label
 * null and the flags 0.
 */
package unnamed;

public final class CodedLabel {

   public int code;
   public String label;
   int flags;


   public CodedLabel(int code) {
      this.code = code;
      this.label = null;
      this.flags = 0;
   }

   public CodedLabel(int code, String label, int flags) {
      this.code = code;
      this.label = label;
      this.flags = flags;
   }
}
