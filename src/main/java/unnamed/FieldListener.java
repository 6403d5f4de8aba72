/*
 * Callback through which a field reports an event code for its field id.
 */
package unnamed;

public abstract interface FieldListener
{
  public abstract void onFieldEvent(int fieldId, int eventCode);
}
