/*
 * Checks what JobRunHistory's clone helpers promise. cloneJob must return a new JobDef carrying
 * the id, name and task class name, and sharing the schedule list. cloneSchedule must return a new
 * schedule of the same concrete type with its id and name. It must reject a DateListSchedule with
 * a message naming that class.
 */
package integration.timemachine.scheduler;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

import timemachine.scheduler.JobDef;
import timemachine.scheduler.Schedule;
import timemachine.scheduler.Schedules;
import timemachine.scheduler.schedule.DateListSchedule;
import timemachine.scheduler.schedule.RepeatSchedule;

/**
 * Checks what JobRunHistory's clone helpers carry over and reject.
 */
public class JobRunHistoryTest {

  @Test
  public void testCloneJob() {
    // The task class matters only for its name, which the clone must carry over; the once schedule
    // gives the list an entry.
    JobDef orig = new JobDef().setJobTaskClass(SchedulerSmallThreadPoolTest.HistoryRecorderTask.class)
        .addSchedule(Schedules.once());
    orig.setId(7L);
    orig.setName("job");

    JobDef clone = JobRunHistory.cloneJob(orig);

    MatcherAssert.assertThat(clone, Matchers.not(Matchers.sameInstance(orig)));
    MatcherAssert.assertThat(clone.getId(), Matchers.is(7L));
    MatcherAssert.assertThat(clone.getName(), Matchers.is("job"));
    MatcherAssert.assertThat(clone.getJobTaskClassName(), Matchers.is(orig.getJobTaskClassName()));
    // sameInstance means the list object itself is shared, so a schedule added to one job shows in
    // the other.
    MatcherAssert.assertThat(clone.getSchedules(), Matchers.sameInstance(orig.getSchedules()));
  }

  @Test
  public void testCloneSchedule() {
    Schedule orig = Schedules.secondly(1).setName("every second");
    orig.setId(3L);

    Schedule clone = JobRunHistory.cloneSchedule(orig);

    // Schedules.secondly builds a RepeatSchedule, so the clone must keep that concrete type.
    MatcherAssert.assertThat(clone, Matchers.instanceOf(RepeatSchedule.class));
    MatcherAssert.assertThat(clone, Matchers.not(Matchers.sameInstance(orig)));
    MatcherAssert.assertThat(clone.getId(), Matchers.is(3L));
    MatcherAssert.assertThat(clone.getName(), Matchers.is("every second"));
    try {
      // An empty DateListSchedule is enough, since the rejection goes by type alone.
      JobRunHistory.cloneSchedule(new DateListSchedule());
      Assert.fail("A DateListSchedule must not be cloned");
    } catch (RuntimeException expected) {
      MatcherAssert.assertThat(expected.getMessage(), Matchers.containsString("DateListSchedule"));
    }
  }
}
