package timemachine.scheduler;

/**
 * What a running {@link JobTask} is given: the scheduler running it, its job and the schedule
 * that fired.
 */
public class JobContext {

  private final Scheduler scheduler;

  private final JobDef jobDef;

  private final Schedule schedule;

  public JobContext(Scheduler scheduler, JobDef jobDef, Schedule schedule) {
    this.scheduler = scheduler;
    this.jobDef = jobDef;
    this.schedule = schedule;
  }

  public Scheduler getScheduler() {
    return scheduler;
  }

  public JobDef getJobDef() {
    return jobDef;
  }

  public Schedule getSchedule() {
    return schedule;
  }
}
