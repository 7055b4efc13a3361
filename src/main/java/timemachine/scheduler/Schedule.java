package timemachine.scheduler;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every schedule: when a job runs, given by {@link #getNextRunTime(Date)}, and how many
 * of its runs have completed.
 */
public abstract class Schedule {

  private Long id;

  private String name;

  private Date startTime;

  private final AtomicInteger runCount = new AtomicInteger();

  /**
   * Returns when the run after the one planned at lastRunTime is due, or when the first run is due
   * if lastRunTime is null; null when no run is left. It is asked as the planned run is handed
   * out, so a time not after now means at once.
   */
  public abstract Date getNextRunTime(Date lastRunTime);

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public Schedule setName(String name) {
    this.name = name;
    return this;
  }

  public Date getStartTime() {
    return startTime;
  }

  public Schedule setStartTime(Date startTime) {
    this.startTime = startTime;
    return this;
  }

  public int getRunCount() {
    return runCount.get();
  }

  void incrementRunCount() {
    runCount.incrementAndGet();
  }
}
