package timemachine.scheduler.schedule;

import java.util.Date;
import java.util.TreeSet;

import timemachine.scheduler.Schedule;

/**
 * Runs once at each of its dates, in date order. Dates already past run at once, one after
 * another.
 */
public class DateListSchedule extends Schedule {

  private final TreeSet<Date> dates = new TreeSet<Date>();

  public void addDate(Date date) {
    dates.add(date);
  }

  @Override
  public Date getNextRunTime(Date lastRunTime) {
    if (lastRunTime == null) {
      return dates.isEmpty() ? null : dates.first();
    }
    return dates.higher(lastRunTime);
  }
}
