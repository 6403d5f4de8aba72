package unnamed;

// The watchdog listener: ConnectionWatchDog calls cancel() when the transfer has been idle too long.
public interface WatchDogListener {
	void cancel();
}
