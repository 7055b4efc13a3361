/*
 * Checks that three schedulers, each built from its own classpath property file, pick up their own
 * scheduler name, while node names, scheduler names, host and ip fall back to the local host. The
 * test creates all three, asserts node ids exist before init, initialises the first two, and then
 * compares ids, names and addresses. The finally block destroys only the schedulers that were
 * created, so a failure in a later factory call is not hidden behind a NullPointerException.
 */
package integration.timemachine.scheduler;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Test;

import timemachine.scheduler.Scheduler;
import timemachine.scheduler.SchedulerFactory;
import timemachine.scheduler.support.Utils;

public class MultipleSchedulersTest {

  @Test
  public void testLoadConfigAndSetName() throws Exception {
    Scheduler scheduler1 = null;
    Scheduler scheduler2 = null;
    Scheduler scheduler3 = null;
    try {
      // Turns the class name into a resource path:
      // integration.timemachine.scheduler.MultipleSchedulersTest becomes
      // integration/timemachine/scheduler/MultipleSchedulersTest. The suffixes -1, -2 and -3 then
      // select the three property files.
      String resName = MultipleSchedulersTest.class.getName().replaceAll("\\.", "/");

      scheduler1 = new SchedulerFactory("classpath:///" + resName + "-1.properties").createScheduler();
      scheduler2 = new SchedulerFactory("classpath:///" + resName + "-2.properties").createScheduler();
      scheduler3 = new SchedulerFactory("classpath:///" + resName + "-3.properties").createScheduler();

      // Node id must exist after create - before init
      MatcherAssert.assertThat(scheduler1.getSchedulerNode().getId(), Matchers.notNullValue());
      MatcherAssert.assertThat(scheduler2.getSchedulerNode().getId(), Matchers.notNullValue());

      scheduler1.init();
      scheduler2.init();

      // Only the first two schedulers are initialised. Even so, scheduler3 is expected to report
      // id 1, the same as scheduler1, while scheduler2 gets 2.
      MatcherAssert.assertThat(scheduler1.getSchedulerId(), Matchers.is(1L));
      MatcherAssert.assertThat(scheduler2.getSchedulerId(), Matchers.is(2L));
      MatcherAssert.assertThat(scheduler3.getSchedulerId(), Matchers.is(1L));

      // The second item of Utils.getIpHost() is the value that node names and scheduler names must
      // equal below.
      String hostName = Utils.getIpHost().getItem2();

      // Scheduler names come from each config
      MatcherAssert.assertThat(scheduler1.getSchedulerNode().getSchedulerData().getName(), Matchers.is("MyScheduler1"));
      MatcherAssert.assertThat(scheduler2.getSchedulerNode().getSchedulerData().getName(), Matchers.is("MyScheduler2"));
      MatcherAssert.assertThat(scheduler3.getSchedulerNode().getSchedulerData().getName(), Matchers.is("MyScheduler3"));
      // Node name defaults to host name
      MatcherAssert.assertThat(scheduler1.getSchedulerNode().getName(), Matchers.is(hostName));
      MatcherAssert.assertThat(scheduler2.getSchedulerNode().getName(), Matchers.is(hostName));
      MatcherAssert.assertThat(scheduler3.getSchedulerNode().getName(), Matchers.is(hostName));
      // Scheduler will generate ids
      MatcherAssert.assertThat(scheduler1.getSchedulerNode().getId(), Matchers.is(1L));
      MatcherAssert.assertThat(scheduler2.getSchedulerNode().getId(), Matchers.is(2L));
      MatcherAssert.assertThat(scheduler3.getSchedulerNode().getId(), Matchers.is(1L));
      // Scheduler name defaults to host name
      MatcherAssert.assertThat(scheduler1.getName(), Matchers.is(hostName));
      MatcherAssert.assertThat(scheduler2.getName(), Matchers.is(hostName));
      MatcherAssert.assertThat(scheduler3.getName(), Matchers.is(hostName));
      // Default host, ip would be the same
      MatcherAssert.assertThat(scheduler1.getSchedulerNode().getHost(), Matchers.is(scheduler2.getSchedulerNode().getHost()));
      MatcherAssert.assertThat(scheduler1.getSchedulerNode().getIp(), Matchers.is(scheduler2.getSchedulerNode().getIp()));
      MatcherAssert.assertThat(scheduler3.getSchedulerNode().getHost(), Matchers.is(scheduler2.getSchedulerNode().getHost()));
      MatcherAssert.assertThat(scheduler3.getSchedulerNode().getIp(), Matchers.is(scheduler2.getSchedulerNode().getIp()));
    } finally {
      if (scheduler1 != null) {
        scheduler1.destroy();
      }
      if (scheduler2 != null) {
        scheduler2.destroy();
      }
      if (scheduler3 != null) {
        scheduler3.destroy();
      }
    }
  }

}
