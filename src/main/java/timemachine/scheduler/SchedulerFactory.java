package timemachine.scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Creates schedulers from a config: a properties file named by a URL, where
 * {@code classpath:///a/b/c.properties} names a classpath resource. Every key has a default.
 */
public class SchedulerFactory {

  private final Properties config = new Properties();

  /**
   * A factory with the default config.
   */
  public SchedulerFactory() {
  }

  public SchedulerFactory(String configUrl) {
    try {
      InputStream in = configUrl.startsWith("classpath:")
          ? SchedulerFactory.class.getClassLoader().getResourceAsStream(configUrl.replaceFirst("classpath:/*", ""))
          : new URL(configUrl).openStream();
      if (in == null) {
        throw new IOException("not found");
      }
      try {
        config.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read scheduler config " + configUrl, e);
    }
  }

  public Scheduler createScheduler() {
    return new Scheduler(config.getProperty("timemachine.scheduler.schedulerName", "Scheduler"),
        Integer.parseInt(config.getProperty("timemachine.scheduler.threadPoolSize", "4")),
        DataStore.get(config.getProperty("timemachine.scheduler.dataStoreName")));
  }
}
