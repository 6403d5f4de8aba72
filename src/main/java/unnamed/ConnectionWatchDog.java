package unnamed;

/**
 * Counts connection idle time on its own thread and notifies the listener on timeout.
 */
public final class ConnectionWatchDog implements Runnable
{
/**
 * Notified when the idle time is exceeded
 */
  private WatchDogListener listener;

  private volatile boolean running = true;

  // idle time is not counted while set
  private volatile static boolean paused;

  private volatile long idleTimeMillis;

  /**
   * Static, so the limit set here applies to every watchdog.
   */
  private static long maxIdleTimeMillis = 15000;

  private Thread watchThread;

  /**
   * Constructor. Starts the watch thread.
   */
  public ConnectionWatchDog(WatchDogListener listener)
  {
    this.listener = listener;
    this.watchThread = new Thread(this);
    watchThread.start();
  }

  public static void setMaxIdleTimeMillis(long newMaxIdleTimeMillis)
  {
    maxIdleTimeMillis = newMaxIdleTimeMillis;
  }

  /**
   * Do the job
   */
  public final void run()
  {
    do
  {
      try
      {
        // Idle time grows in whole seconds, and an interrupted sleep still counts one. With 15000
        // the listener fires after the 16th second.
        Thread.sleep(1000);
      }
      catch (Exception e)
      {
      }
      synchronized (this)
      {
        if (!paused)
          idleTimeMillis += 1000;
      }
      if (idleTimeMillis > maxIdleTimeMillis && this.running)
    {
      // Cleared before notifying, so cancel is called at most once and the thread then ends.
      this.running = false;
      listener.cancel();
    }
    }
    while (this.running);
  }

  public final synchronized void resetIdleTime()
  {
    this.idleTimeMillis = 0L;
  }

  public static void pauseCounting()
  {
    paused = true;
  }

  public static void resumeCounting()
  {
    paused = false;
  }

  public final void stop()
  {
    // The thread ends only after its current sleep, up to one second later.
    this.running = false;
  }
}
