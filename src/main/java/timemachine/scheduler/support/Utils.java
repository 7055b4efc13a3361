package timemachine.scheduler.support;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Small helpers of the scheduler.
 */
public class Utils {

  /**
   * Returns the local host's IP address (item 1) and host name (item 2).
   */
  public static Pair<String, String> getIpHost() {
    try {
      InetAddress localHost = InetAddress.getLocalHost();
      return new Pair<String, String>(localHost.getHostAddress(), localHost.getHostName());
    } catch (UnknownHostException e) {
      throw new IllegalStateException("Cannot resolve the local host", e);
    }
  }

  /**
   * Sleeps the whole time, even when interrupted; an interrupt is kept for the caller to see.
   */
  public static void sleepFull(long millis) {
    long end = System.currentTimeMillis() + millis;
    boolean interrupted = false;
    for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
      try {
        Thread.sleep(left);
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }
}
