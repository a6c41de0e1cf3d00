package mobi.evnevik.android.timer.util;

/** Holds no state; SplashActivity only creates one. */
public class MyUtils {
}
