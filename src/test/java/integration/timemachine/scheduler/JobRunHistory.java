/*
 * Records one job run as a plain bean. createInstance snapshots the current time, the running
 * scheduler node's id, and the job definition and schedule taken from a JobContext, and tests
 * collect these records to count runs. The two static clone helpers build fresh JobDef and
 * Schedule objects from selected fields of an existing one.
 */
package integration.timemachine.scheduler;

import java.util.Date;

import timemachine.scheduler.JobContext;
import timemachine.scheduler.JobDef;
import timemachine.scheduler.Schedule;
import timemachine.scheduler.schedule.RepeatSchedule;

public class JobRunHistory {

  private Date timestamp;

  private Schedule schedule;

  private JobDef jobDef;

  private Long schedulerId;

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public Schedule getSchedule() {
    return schedule;
  }

  public void setSchedule(Schedule schedule) {
    this.schedule = schedule;
  }

  public JobDef getJob() {
    return jobDef;
  }

  public void setJob(JobDef jobDef) {
    this.jobDef = jobDef;
  }

  public Long getSchedulerId() {
    return schedulerId;
  }

  public void setSchedulerId(Long schedulerId) {
    this.schedulerId = schedulerId;
  }

  /**
   * Reads the node id through the context's scheduler, so the context must carry a scheduler that
   * has a node. The timestamp is the moment this method is called, not a scheduled fire time.
   */
  public static JobRunHistory createInstance(JobContext jobContext) {
    JobRunHistory history = new JobRunHistory();
    history.timestamp = new Date();
    history.schedulerId = jobContext.getScheduler().getSchedulerNode().getId();
    history.jobDef = jobContext.getJobDef();
    history.schedule = jobContext.getSchedule();
    return history;
  }

  public static JobDef cloneJob(JobDef orig) {
    JobDef jobDef = new JobDef();
    jobDef.setId(new Long(orig.getId()));
    jobDef.setName(orig.getName());
    jobDef.setJobTaskClassName(orig.getJobTaskClassName());
    jobDef.setSchedules(orig.getSchedules());
    return jobDef;
  }

  /**
   * Only RepeatSchedule is handled, and only its id and name are carried over. Any other subtype
   * ends in the RuntimeException below, and a null orig fails at getClass with a
   * NullPointerException.
   */
  public static Schedule cloneSchedule(Schedule orig) {
    if (orig instanceof RepeatSchedule) {
      RepeatSchedule schedule = new RepeatSchedule();
      schedule.setId(new Long(orig.getId()));
      schedule.setName(orig.getName());
      return schedule;
    } else {
      throw new RuntimeException("Invalid schedule type: " + orig.getClass().getName());
    }
  }
}
