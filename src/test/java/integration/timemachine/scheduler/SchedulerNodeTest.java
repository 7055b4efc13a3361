/*
 * Follows one scheduler node through its lifecycle. After init, the node has a non-negative id, a
 * name equal to the second item of Utils.getIpHost(), the local address from InetAddress, and no
 * start or stop time. Starting sets only the start time, and destroy in finally sets the stop
 * time, which the assertions after destroy check.
 */
package integration.timemachine.scheduler;

import java.net.InetAddress;
import java.util.Date;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Test;

import timemachine.scheduler.Scheduler;
import timemachine.scheduler.SchedulerFactory;
import timemachine.scheduler.SchedulerNode;
import timemachine.scheduler.support.Utils;

public class SchedulerNodeTest {

  @Test
  public void testSchedulerNode() throws Exception {
    Scheduler scheduler = new SchedulerFactory().createScheduler();
    // Initialize only, the scheduler is not started yet
    scheduler.init();

    SchedulerNode si = scheduler.getSchedulerNode();

    MatcherAssert.assertThat(si, Matchers.notNullValue());
    MatcherAssert.assertThat(si.getId(), Matchers.greaterThanOrEqualTo(0L));
    MatcherAssert.assertThat(si.getName(), Matchers.is(Utils.getIpHost().getItem2()));
    MatcherAssert.assertThat(si.getCreateTime(), Matchers.lessThanOrEqualTo(new Date()));

    MatcherAssert.assertThat(si.getIp(), Matchers.is(InetAddress.getLocalHost().getHostAddress()));
    MatcherAssert.assertThat(si.getHost(), Matchers.is(InetAddress.getLocalHost().getHostName()));

    // Scheduler not running, start/stop time should be null
    MatcherAssert.assertThat(si.getStartTime(), Matchers.nullValue());
    MatcherAssert.assertThat(si.getStopTime(), Matchers.nullValue());

    try {
      // Start scheduler so we can verify start/stop time
      scheduler.start();

      // Times are compared with a fresh Date, so they must not lie in the future; an equal
      // millisecond passes.
      MatcherAssert.assertThat(si.getStartTime(), Matchers.lessThanOrEqualTo(new Date()));
      MatcherAssert.assertThat(si.getStopTime(), Matchers.nullValue());

    } finally {
      // destroy is expected to record the stop time without a separate stop call.
      scheduler.destroy();

      // Scheduler destroyed, start/stop time should be set
      MatcherAssert.assertThat(si.getStartTime(), Matchers.lessThanOrEqualTo(new Date()));
      MatcherAssert.assertThat(si.getStopTime(), Matchers.lessThanOrEqualTo(new Date()));
    }
  }

}
