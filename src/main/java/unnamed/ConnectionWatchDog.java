package unnamed;

/**
 * Counts connection idle time on its own thread and notifies the listener on timeout.
 */
public final class ConnectionWatchDog implements Runnable
{
/**
 * Notified when the idle time is exceeded
 */
  private Sendable listener;

  private volatile boolean running = true;

  // idle time is not counted while set
  private volatile static boolean paused;

  private volatile long idleTimeMillis;

  private static long maxIdleTimeMillis = 15000;

  private Thread watchThread;

  /**
   * Constructor. Starts the watch thread.
   */
  public ConnectionWatchDog(Sendable sendable)
  {
    new StringBuffer().append("ConnectionWatchDog : constructor, watchDogListenerInterface ").append(sendable).toString();
    this.listener = sendable;
    this.watchThread = new Thread(this);
    new StringBuffer().append("ConnectionWatchDog : constructor, thread created ").append(watchThread).toString();
    watchThread.start();
  }

  public static void setMaxIdleTimeMillis(long newMaxIdleTimeMillis)
  {
    maxIdleTimeMillis = newMaxIdleTimeMillis;
    new StringBuffer().append("ConnectionWatchDog : setMaxIdleTimeMillis, new value ").append(maxIdleTimeMillis).toString();
  }

  /**
   * Do the job
   */
  public final void run()
  {
    new StringBuffer().append("ConnectionWatchDog : run(), start, timeIDLE=").append(idleTimeMillis).append(" isRunning=")
        .append(running).append(" watchDogListenerInterface=").append(listener).toString();
    do
  {
      try
      {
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
      new StringBuffer().append("ConnectionWatchDog : run(), timer incrased! timeIDLE=").append(idleTimeMillis).toString();
      if (idleTimeMillis > maxIdleTimeMillis && this.running)
    {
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
    this.running = false;
  }
}
