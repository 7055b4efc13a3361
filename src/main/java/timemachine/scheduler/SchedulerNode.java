/*
 * Records one scheduler instance as a node of its data store: an id drawn from the store's node
 * sequence, the local address resolved once at construction, and the times the node was created,
 * last started and last stopped.
 */
package timemachine.scheduler;

import java.util.Date;

import timemachine.scheduler.support.Pair;
import timemachine.scheduler.support.Utils;

/**
 * One scheduler instance as a node of its data store: its id, the host it runs on, and when it
 * was created, started and stopped.
 */
public class SchedulerNode {

  private final Long id;

  private final String name;

  private final String ip;

  private final String host;

  private final Date createTime = new Date();

  /**
   * Volatile because start and stop set these under the scheduler's lock while other threads may
   * read them unlocked; each stays null until its first start or stop.
   */
  private volatile Date startTime;

  private volatile Date stopTime;

  private final SchedulerData schedulerData;

  SchedulerNode(Long id, SchedulerData schedulerData) {
    // Resolves the local host once; if it can't be resolved, Utils throws IllegalStateException
    // and no node is built.
    Pair<String, String> ipHost = Utils.getIpHost();
    this.id = id;
    // The name is item 2, the host name, so it always equals host.
    this.name = ipHost.getItem2();
    this.ip = ipHost.getItem1();
    this.host = ipHost.getItem2();
    this.schedulerData = schedulerData;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getIp() {
    return ip;
  }

  public String getHost() {
    return host;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public Date getStartTime() {
    return startTime;
  }

  void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getStopTime() {
    return stopTime;
  }

  void setStopTime(Date stopTime) {
    this.stopTime = stopTime;
  }

  public SchedulerData getSchedulerData() {
    return schedulerData;
  }
}
