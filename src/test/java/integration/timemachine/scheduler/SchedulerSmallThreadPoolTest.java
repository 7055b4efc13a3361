/*
 * Runs a scheduler configured from a property file named after this class and checks how many runs
 * a few jobs achieve within a fixed sleep. Each test starts the scheduler first and schedules its
 * jobs afterwards. Every job uses HistoryRecorderTask, whose static list is cleared by @Before, so
 * the list size is the run count of the current test only. Repeating jobs are checked against
 * lower bounds and one-time jobs against exact counts, and destroy in finally shuts the scheduler
 * down either way.
 */
package integration.timemachine.scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timemachine.scheduler.JobContext;
import timemachine.scheduler.JobDef;
import timemachine.scheduler.JobTask;
import timemachine.scheduler.Scheduler;
import timemachine.scheduler.SchedulerFactory;
import timemachine.scheduler.Schedules;
import timemachine.scheduler.support.Utils;

public class SchedulerSmallThreadPoolTest {

  private static Logger logger = LoggerFactory.getLogger(SchedulerSmallThreadPoolTest.class);

  public static class HistoryRecorderTask implements JobTask {

    /**
     * Synchronized because worker threads add to it concurrently, and static so the test method
     * can read what the tasks recorded.
     */
    static List<JobRunHistory> histories = Collections.synchronizedList(new ArrayList<JobRunHistory>());

    public void run(JobContext jobContext) {
      logger.info("Running : " + jobContext);
      histories.add(JobRunHistory.createInstance(jobContext));
    }
  }

  @Before
  public void resetJobHistories() {
    // Remove all previous job run history
    HistoryRecorderTask.histories.clear();
  }

  @Test
  public void testOneScheduleJob() throws Exception {
    // The class name with dots replaced by slashes, plus .properties, names the config resource on
    // the classpath.
    String resName = getClass().getName().replaceAll("\\.", "/");
    Scheduler scheduler = new SchedulerFactory("classpath:///" + resName + ".properties").createScheduler();
    try {
      scheduler.start();

      // 1x/sec
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class)
          .addSchedule(Schedules.secondly(1)));

      Utils.sleepFull(3000); // Sleep 3 sec + adjustment

      // A 1-second schedule over a 3000 ms sleep gives roughly three runs; the assertion accepts 2
      // or more.
      MatcherAssert.assertThat(HistoryRecorderTask.histories.size(), Matchers.greaterThanOrEqualTo(2));
    } finally {
      scheduler.destroy();
    }
  }

  @Test
  public void testTwoScheduleJob() throws Exception {
    String resName = getClass().getName().replaceAll("\\.", "/");
    Scheduler scheduler = new SchedulerFactory("classpath:///" + resName + ".properties").createScheduler();
    try {
      scheduler.start();

      // 1x/sec
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class)
          .addSchedule(Schedules.secondly(1)));
      // 1x/sec
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class)
          .addSchedule(Schedules.secondly(1)));

      Utils.sleepFull(3000); // Sleep 3 sec + adjustment

      // Two jobs at one run per second each must produce at least 4 runs in total, which is two
      // per job.
      MatcherAssert.assertThat(HistoryRecorderTask.histories.size(), Matchers.greaterThanOrEqualTo(4));
    } finally {
      scheduler.destroy();
    }
  }

  @Test
  public void testFourScheduleJob() throws Exception {
    String resName = getClass().getName().replaceAll("\\.", "/");
    Scheduler scheduler = new SchedulerFactory("classpath:///" + resName + ".properties").createScheduler();
    try {
      scheduler.start();

      // 1x/sec
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class)
          .addSchedule(Schedules.secondly(1)));
      // 1x/sec
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class)
          .addSchedule(Schedules.secondly(1)));
      // 1x/sec
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class)
          .addSchedule(Schedules.secondly(1)));
      // 1x/sec
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class)
          .addSchedule(Schedules.secondly(1)));

      Utils.sleepFull(3000); // Sleep 3 sec + adjustment

      // Four jobs are held to the same total of 4, which is one run per job on average.
      MatcherAssert.assertThat(HistoryRecorderTask.histories.size(), Matchers.greaterThanOrEqualTo(4));
    } finally {
      scheduler.destroy();
    }
  }

  @Test
  public void testTwoOnetimeScheduleJob() throws Exception {
    String resName = getClass().getName().replaceAll("\\.", "/");
    Scheduler scheduler = new SchedulerFactory("classpath:///" + resName + ".properties").createScheduler();
    try {
      scheduler.start();

      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class).addSchedule(Schedules.once()));
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class).addSchedule(Schedules.once()));

      Utils.sleepFull(2000);

      // is(2) is exact: each once() job must run one time, and any extra run fails the test.
      MatcherAssert.assertThat(HistoryRecorderTask.histories.size(), Matchers.is(2));
    } finally {
      scheduler.destroy();
    }
  }

  @Test
  public void testFourOnetimeScheduleJob() throws Exception {
    String resName = getClass().getName().replaceAll("\\.", "/");
    Scheduler scheduler = new SchedulerFactory("classpath:///" + resName + ".properties").createScheduler();
    try {
      scheduler.start();

      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class).addSchedule(Schedules.once()));
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class).addSchedule(Schedules.once()));
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class).addSchedule(Schedules.once()));
      scheduler.schedule(new JobDef().setJobTaskClass(HistoryRecorderTask.class).addSchedule(Schedules.once()));

      // Four one-time jobs get 3000 ms, one second more than the two-job case, and must produce
      // exactly 4 runs.
      Utils.sleepFull(3000);

      MatcherAssert.assertThat(HistoryRecorderTask.histories.size(), Matchers.is(4));
    } finally {
      scheduler.destroy();
    }
  }
}
