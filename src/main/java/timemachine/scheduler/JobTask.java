package timemachine.scheduler;

/**
 * The work of a job. The scheduler creates a new instance of the job's task class, through its
 * public no-arg constructor, for each run.
 */
public interface JobTask {

  void run(JobContext jobContext);
}
