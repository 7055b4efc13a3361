package timemachine.scheduler;

import timemachine.scheduler.schedule.RepeatSchedule;

/**
 * Builds the common schedules.
 */
public class Schedules {

  /**
   * A schedule that runs every n seconds.
   */
  public static Schedule secondly(int n) {
    return new RepeatSchedule(n * 1000L);
  }

  /**
   * A schedule that runs one time.
   */
  public static Schedule once() {
    return new RepeatSchedule();
  }
}
