package unnamed;

final class BackgroundTask implements Runnable {
    public final void run() {
        SplashScreen4.animate();
    }
}
