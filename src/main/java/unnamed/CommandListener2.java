package unnamed;

public abstract interface CommandListener2
{
  public abstract void onFieldEvent(int fieldId, int eventCode);
}
