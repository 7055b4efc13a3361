/*
 * Calls getNextRunTime directly, with no scheduler running, to check first and later run times for
 * repeating, once-only and date-list schedules, including starts and dates already past.
 */
package timemachine.scheduler;

import java.util.Date;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Test;

import timemachine.scheduler.schedule.DateListSchedule;

/**
 * Checks when each kind of schedule runs, through its next-run logic.
 */
public class SchedulesTest {

  @Test
  public void testSecondlyWithPastStartRunsNowThenEveryInterval() {
    // before and after bracket the calls, so expected times can be bounded without controlling the
    // clock.
    long before = System.currentTimeMillis();
    // A start an hour back is not after now, so the first run falls back to now.
    Schedule schedule = Schedules.secondly(2).setStartTime(new Date(before - 3600000L));

    Date first = schedule.getNextRunTime(null);
    Date second = schedule.getNextRunTime(first);
    long after = System.currentTimeMillis();

    MatcherAssert.assertThat(first.getTime(), Matchers.allOf(Matchers.greaterThanOrEqualTo(before),
        Matchers.lessThanOrEqualTo(after)));
    // The second run is max(first, now) + 2000 ms; since now is at least first and at most after,
    // it lies between first + 2000 and after + 2000.
    MatcherAssert.assertThat(second.getTime(), Matchers.allOf(Matchers.greaterThanOrEqualTo(first.getTime() + 2000),
        Matchers.lessThanOrEqualTo(after + 2000)));
  }

  @Test
  public void testOnceRunsOneTime() {
    Schedule schedule = Schedules.once();

    Date first = schedule.getNextRunTime(null);

    MatcherAssert.assertThat(first, Matchers.notNullValue());
    // once has interval 0, so after the first run no run is left and null comes back.
    MatcherAssert.assertThat(schedule.getNextRunTime(first), Matchers.nullValue());
  }

  @Test
  public void testDateListRunsEachDateInOrderPastOnesIncluded() {
    long now = System.currentTimeMillis();
    Date past1 = new Date(now - 2000);
    Date past2 = new Date(now - 1000);
    Date future = new Date(now + 60000);
    DateListSchedule schedule = new DateListSchedule();
    // Dates go in out of order; the TreeSet sorts them, so the first query gives past1 and
    // higher() then steps to past2, future and null.
    schedule.addDate(future);
    schedule.addDate(past2);
    schedule.addDate(past1);

    MatcherAssert.assertThat(schedule.getNextRunTime(null), Matchers.is(past1));
    MatcherAssert.assertThat(schedule.getNextRunTime(past1), Matchers.is(past2));
    MatcherAssert.assertThat(schedule.getNextRunTime(past2), Matchers.is(future));
    MatcherAssert.assertThat(schedule.getNextRunTime(future), Matchers.nullValue());
  }
}
