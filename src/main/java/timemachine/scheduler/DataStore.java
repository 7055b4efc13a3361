package timemachine.scheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * In-memory store of the id sequences and the scheduled jobs, queued by when each schedule runs
 * next. Schedulers that name the same store share it, and each due run is taken by one of them.
 */
class DataStore {

  private static final Map<String, DataStore> namedStores = new HashMap<String, DataStore>();

  private long lastNodeId;

  private long lastJobId;

  private long lastScheduleId;

  private final PriorityQueue<Trigger> triggers = new PriorityQueue<Trigger>();

  /**
   * The planned run of one schedule of a job.
   */
  static class Trigger implements Comparable<Trigger> {

    final JobDef jobDef;

    final Schedule schedule;

    final Date runTime;

    Trigger(JobDef jobDef, Schedule schedule, Date runTime) {
      this.jobDef = jobDef;
      this.schedule = schedule;
      this.runTime = runTime;
    }

    public int compareTo(Trigger other) {
      return runTime.compareTo(other.runTime);
    }
  }

  /**
   * Returns the store of that name, shared by all who ask for it, or a new store of its own when
   * the name is null.
   */
  static DataStore get(String name) {
    if (name == null) {
      return new DataStore();
    }
    synchronized (namedStores) {
      DataStore store = namedStores.get(name);
      if (store == null) {
        store = new DataStore();
        namedStores.put(name, store);
      }
      return store;
    }
  }

  synchronized long nextNodeId() {
    return ++lastNodeId;
  }

  /**
   * Gives the job and its schedules their ids, queues each schedule's first run and wakes the
   * waiting pollers.
   */
  synchronized void addJob(JobDef jobDef) {
    jobDef.setId(++lastJobId);
    for (Schedule schedule : jobDef.getSchedules()) {
      schedule.setId(++lastScheduleId);
      queue(jobDef, schedule, schedule.getNextRunTime(null));
    }
    notifyAll();
  }

  /**
   * Waits until a run is due, takes it and queues that schedule's next run.
   */
  synchronized Trigger takeDueTrigger() throws InterruptedException {
    while (true) {
      Trigger trigger = triggers.peek();
      if (trigger == null) {
        wait();
        continue;
      }
      long wait = trigger.runTime.getTime() - System.currentTimeMillis();
      if (wait > 0) {
        wait(wait);
        continue;
      }
      triggers.poll();
      queue(trigger.jobDef, trigger.schedule, trigger.schedule.getNextRunTime(trigger.runTime));
      return trigger;
    }
  }

  private void queue(JobDef jobDef, Schedule schedule, Date runTime) {
    if (runTime != null) {
      triggers.add(new Trigger(jobDef, schedule, runTime));
    }
  }
}
