package timemachine.scheduler;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

import timemachine.scheduler.support.Utils;

/**
 * Checks what the factory's config decides: a config that can't be read, and schedulers that share
 * a data store.
 */
public class SchedulerFactoryTest {

  /**
   * A task that does nothing; the schedule's run count tells how often it ran.
   */
  public static class NoopTask implements JobTask {

    public void run(JobContext jobContext) {
    }
  }

  @Test
  public void testMissingConfigFailsNamingIt() {
    String configUrl = "classpath:///timemachine/scheduler/NoSuchConfig.properties";
    try {
      new SchedulerFactory(configUrl);
      Assert.fail("A missing config must fail");
    } catch (IllegalArgumentException expected) {
      MatcherAssert.assertThat(expected.getMessage(), Matchers.containsString(configUrl));
    }
  }

  @Test
  public void testSharedStoreRunsOnceJobOneTime() {
    String configUrl = "classpath:///timemachine/scheduler/SharedStore.properties";
    Scheduler scheduler1 = new SchedulerFactory(configUrl).createScheduler();
    Scheduler scheduler2 = new SchedulerFactory(configUrl).createScheduler();
    try {
      scheduler1.start();
      scheduler2.start();
      Schedule schedule = Schedules.once();

      scheduler2.schedule(new JobDef().setJobTaskClass(NoopTask.class).addSchedule(schedule));
      Utils.sleepFull(1500);

      MatcherAssert.assertThat(schedule.getRunCount(), Matchers.is(1));
    } finally {
      scheduler1.destroy();
      scheduler2.destroy();
    }
  }
}
