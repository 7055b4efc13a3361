/*
 * Load-tests the scheduler by registering thousands of schedules, starting it, polling until every
 * schedule reports the expected run count, and then asserting a minimum rate. Each job runs
 * HistoryRecorderTask, which appends a JobRunHistory to a static synchronized list shared by all
 * tests, so the list is cleared before each test. Every test times from just before start() to the
 * end of polling, so setup and shutdown fall outside the measured period. destroy() runs in
 * finally even when an assertion fails.
 */
package integration.timemachine.scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timemachine.scheduler.JobContext;
import timemachine.scheduler.JobDef;
import timemachine.scheduler.JobTask;
import timemachine.scheduler.Schedule;
import timemachine.scheduler.Scheduler;
import timemachine.scheduler.SchedulerFactory;
import timemachine.scheduler.Schedules;
import timemachine.scheduler.schedule.DateListSchedule;
import timemachine.scheduler.support.Utils;

public class LargeVolumeSchedulerTest {

  private static Logger logger = LoggerFactory.getLogger(LargeVolumeSchedulerTest.class);

  private static int numOfSchedulePerTest = 2000;

  public static class HistoryRecorderTask implements JobTask {

    /**
     * Synchronized because scheduler worker threads add to it concurrently, and static so it
     * outlives each test instance. Its size is only logged here, never asserted.
     */
    static List<JobRunHistory> histories = Collections.synchronizedList(new ArrayList<JobRunHistory>());

    public void run(JobContext jobContext) {
      logger.debug("Running : " + jobContext);
      histories.add(JobRunHistory.createInstance(jobContext));
    }
  }

  @Before
  public void resetJobHistories() {
    // Remove all previous job run history
    HistoryRecorderTask.histories.clear();
  }

  @Test
  public void testManySchedulesPerJob() throws Exception {
    Scheduler scheduler = new SchedulerFactory().createScheduler();
    try {
      scheduler.init();

      logger.info("About to run {} jobs...", numOfSchedulePerTest);
      Date now = new Date();
      JobDef jobDef = new JobDef().setJobTaskClass(HistoryRecorderTask.class);
      // One JobDef carries all 2000 schedules, each firing every second from the same start time,
      // so this test stresses many schedules on a single job.
      for (int i = 0; i < numOfSchedulePerTest; i++) {
        Schedule schedule = Schedules.secondly(1).setName("test run").setStartTime(now);
        jobDef.addSchedule(schedule);
      }
      scheduler.schedule(jobDef);
      long start = System.currentTimeMillis();
      scheduler.start();

      // Waits until each schedule has run at least once. The loop has no time limit, so a slow
      // scheduler shows up as a low rate rather than as a timeout.
      for (Schedule s : jobDef.getSchedules()) {
        while (s.getRunCount() < 1) {
          Utils.sleepFull(500);
        }
      }
      long stop = System.currentTimeMillis();
      scheduler.stop();

      // Rate is schedules per elapsed second. For example, 2000 schedules finished in 2500 ms
      // gives 2000 / 2.5 = 800.0, which passes the 700.0 floor.
      double rate = numOfSchedulePerTest / ((stop - start) / 1000.0);
      logger
          .info("{} jobs took {}. Rate={}", HistoryRecorderTask.histories.size(),
              DurationFormatUtils.formatPeriodISO(start, stop), String.format("%.2f", rate));

      MatcherAssert.assertThat(rate, Matchers.greaterThanOrEqualTo(700.0));

    } finally {
      scheduler.destroy();
    }
  }

  @Test
  public void testFixedDatesSchedulesPerJobs() throws Exception {
    Scheduler scheduler = new SchedulerFactory().createScheduler();
    try {
      scheduler.init();
      int maxDatesCount = 10; // Max of 10 different dates per job
      Random rand = new Random();
      logger.info("About to run max of {} jobs...", numOfSchedulePerTest * maxDatesCount);
      List<JobDef> jobDefs = new ArrayList<JobDef>();
      Map<Long, Integer> dateListScheduleCount = new HashMap<Long, Integer>();
      Date now = new Date();
      // Each iteration draws nextInt(10), which is 0 to 9, and raises 0 to 1, so every schedule
      // gets 1 to 9 dates.
      for (int i = 0; i < numOfSchedulePerTest; i++) {

        // Create a fixed list of dates per schedule

        int datesCount = rand.nextInt(maxDatesCount);
        // Use at least one date
        if (datesCount == 0) {
          datesCount = 1;
        }
        DateListSchedule schedule = new DateListSchedule();
        // Dates are i + j milliseconds after now. For example, schedule 3 with 2 dates gets now+3
        // and now+4, which overlaps with neighbouring schedules.
        for (int j = 0; j < datesCount; j++) {
          // Add j so each date in this schedule is distinct
          schedule.addDate(new Date(now.getTime() + i + j));
        }

        JobDef jobDef = new JobDef().setJobTaskClass(HistoryRecorderTask.class);
        jobDef.addSchedule(schedule);
        scheduler.schedule(jobDef);

        jobDefs.add(jobDef);
        // Stores the expected run count per schedule, keyed by the id the schedule holds after
        // scheduler.schedule. The polling loop below looks each schedule up by this id.
        dateListScheduleCount.put(schedule.getId(), datesCount);
      }

      long start = System.currentTimeMillis();
      scheduler.start();

      for (JobDef jobDef : jobDefs) {
        List<Schedule> scheduleCopies = jobDef.getSchedules();
        for (Schedule s : scheduleCopies) {
          int dateCount = dateListScheduleCount.get(s.getId());
          // A schedule counts as done once its run count reaches its number of dates.
          while (s.getRunCount() < dateCount) {
            Utils.sleepFull(500);
          }
        }
      }
      long stop = System.currentTimeMillis();
      scheduler.stop();

      // The divisor is the 2000 schedules, not the total number of dates run. For example, 2000
      // schedules in 10 s gives 200.0 against the 190.0 floor.
      double rate = numOfSchedulePerTest / ((stop - start) / 1000.0);
      logger
          .info("{} jobs took {}. Rate={}", HistoryRecorderTask.histories.size(),
              DurationFormatUtils.formatPeriodISO(start, stop), String.format("%.2f", rate));

      MatcherAssert.assertThat(rate, Matchers.greaterThanOrEqualTo(190.0));

    } finally {
      scheduler.destroy();
    }
  }

  @Test
  public void testOneSchedulePerJob() throws Exception {
    Scheduler scheduler = new SchedulerFactory().createScheduler();
    try {
      scheduler.init();

      logger.info("About to run {} jobs...", numOfSchedulePerTest);
      List<JobDef> jobDefs = new ArrayList<JobDef>();
      Date now = new Date();
      for (int i = 0; i < numOfSchedulePerTest; i++) {
        Schedule schedule = Schedules.secondly(1).setName("test run").setStartTime(now);
        JobDef jobDef = new JobDef().setJobTaskClass(HistoryRecorderTask.class);
        jobDef.addSchedule(schedule);
        scheduler.schedule(jobDef);

        jobDefs.add(jobDef);
      }

      long start = System.currentTimeMillis();
      scheduler.start();

      for (JobDef jobDef : jobDefs) {
        Schedule s = jobDef.getSchedules().get(0);
        while (s.getRunCount() < 1) {
          Utils.sleepFull(500);
        }
      }
      long stop = System.currentTimeMillis();
      scheduler.stop();

      double rate = numOfSchedulePerTest / ((stop - start) / 1000.0);
      logger
          .info("{} jobs took {}. Rate={}", HistoryRecorderTask.histories.size(),
              DurationFormatUtils.formatPeriodISO(start, stop), String.format("%.2f", rate));

      MatcherAssert.assertThat(rate, Matchers.greaterThanOrEqualTo(30.0));
    } finally {
      scheduler.destroy();
    }
  }

  @Test
  public void testOnetimeSchedulesPerJob() throws Exception {
    Scheduler scheduler = new SchedulerFactory().createScheduler();
    try {
      scheduler.init();

      logger.info("About to run {} jobs...", numOfSchedulePerTest);
      JobDef jobDef = new JobDef().setJobTaskClass(HistoryRecorderTask.class);
      for (int i = 0; i < numOfSchedulePerTest; i++) {
        Schedule schedule = Schedules.once().setName("test run");
        jobDef.addSchedule(schedule);
      }
      scheduler.schedule(jobDef);

      long start = System.currentTimeMillis();
      scheduler.start();

      // Copies the schedules into a HashSet, so entries that compare equal are polled only once.
      Collection<Schedule> schedules = new HashSet<Schedule>(jobDef.getSchedules());
      for (Schedule s : schedules) {
        while (s.getRunCount() < 1) {
          Utils.sleepFull(500);
        }
      }

      long stop = System.currentTimeMillis();
      scheduler.stop();

      double rate = numOfSchedulePerTest / ((stop - start) / 1000.0);
      logger
          .info("{} jobs took {}. Rate={}", HistoryRecorderTask.histories.size(),
              DurationFormatUtils.formatPeriodISO(start, stop), String.format("%.2f", rate));

      MatcherAssert.assertThat(rate, Matchers.greaterThanOrEqualTo(80.0));

    } finally {
      scheduler.destroy();
    }
  }

}
