package timemachine.scheduler.schedule;

import java.util.Date;

import timemachine.scheduler.Schedule;

/**
 * Runs first at its start time, or at once when it has none or that time is past, then every
 * interval after each run. Without an interval it runs one time.
 */
public class RepeatSchedule extends Schedule {

  private final long interval;

  /**
   * A schedule that runs one time.
   */
  public RepeatSchedule() {
    this(0);
  }

  /**
   * A schedule that repeats every interval milliseconds.
   */
  public RepeatSchedule(long interval) {
    this.interval = interval;
  }

  @Override
  public Date getNextRunTime(Date lastRunTime) {
    long now = System.currentTimeMillis();
    if (lastRunTime == null) {
      Date startTime = getStartTime();
      return startTime != null && startTime.getTime() > now ? startTime : new Date(now);
    }
    if (interval <= 0) {
      return null;
    }
    return new Date(Math.max(lastRunTime.getTime(), now) + interval);
  }
}
