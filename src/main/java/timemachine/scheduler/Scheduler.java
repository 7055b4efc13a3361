package timemachine.scheduler;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs scheduled jobs. While started, a polling thread takes each due run from the data store and
 * hands it to a thread pool, which runs a new instance of the job's task. Created by
 * {@link SchedulerFactory}.
 */
public class Scheduler {

  private static Logger logger = LoggerFactory.getLogger(Scheduler.class);

  private final DataStore dataStore;

  private final int threadPoolSize;

  private final SchedulerNode schedulerNode;

  private ExecutorService threadPool;

  private Thread poller;

  Scheduler(String schedulerName, int threadPoolSize, DataStore dataStore) {
    this.dataStore = dataStore;
    this.threadPoolSize = threadPoolSize;
    this.schedulerNode = new SchedulerNode(dataStore.nextNodeId(), new SchedulerData(schedulerName));
  }

  /**
   * Prepares the thread pool; runs nothing.
   */
  public synchronized void init() {
    if (threadPool == null) {
      threadPool = Executors.newFixedThreadPool(threadPoolSize);
    }
  }

  /**
   * Inits if needed and starts polling for due runs.
   */
  public synchronized void start() {
    if (poller != null) {
      return;
    }
    init();
    schedulerNode.setStartTime(new Date());
    poller = new Thread(new Runnable() {
      public void run() {
        poll();
      }
    }, "scheduler-" + getSchedulerId() + "-poller");
    poller.setDaemon(true);
    poller.start();
    logger.info("Scheduler {} node {} started", schedulerNode.getSchedulerData().getName(), getSchedulerId());
  }

  /**
   * Stops polling; runs already handed to the thread pool go on.
   */
  public synchronized void stop() {
    if (poller == null) {
      return;
    }
    poller.interrupt();
    try {
      poller.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    poller = null;
    schedulerNode.setStopTime(new Date());
    logger.info("Scheduler {} node {} stopped", schedulerNode.getSchedulerData().getName(), getSchedulerId());
  }

  /**
   * Stops the scheduler if it runs, shuts the thread pool down and waits for the runs under way.
   */
  public synchronized void destroy() {
    stop();
    if (threadPool != null) {
      threadPool.shutdown();
      try {
        threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * Adds the job to the data store, giving it and its schedules their ids.
   */
  public void schedule(JobDef jobDef) {
    dataStore.addJob(jobDef);
  }

  public SchedulerNode getSchedulerNode() {
    return schedulerNode;
  }

  public Long getSchedulerId() {
    return schedulerNode.getId();
  }

  public String getName() {
    return schedulerNode.getName();
  }

  private void poll() {
    try {
      while (!Thread.currentThread().isInterrupted()) {
        final DataStore.Trigger trigger = dataStore.takeDueTrigger();
        threadPool.execute(new Runnable() {
          public void run() {
            runJob(trigger.jobDef, trigger.schedule);
          }
        });
      }
    } catch (InterruptedException e) {
      logger.debug("Poller of node {} interrupted", getSchedulerId());
    }
  }

  private void runJob(JobDef jobDef, Schedule schedule) {
    try {
      JobTask task = Class.forName(jobDef.getJobTaskClassName()).asSubclass(JobTask.class).getConstructor().newInstance();
      task.run(new JobContext(this, jobDef, schedule));
    } catch (Exception e) {
      logger.error("Job {} failed on schedule {}", jobDef.getId(), schedule.getId(), e);
    }
    schedule.incrementRunCount();
  }
}
