package timemachine.scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * A job: the class name of its {@link JobTask} and the schedules it runs on. Its id and its
 * schedules' ids are given by the scheduler's data store when it is scheduled.
 */
public class JobDef {

  private Long id;

  private String name;

  private String jobTaskClassName;

  private List<Schedule> schedules = new ArrayList<Schedule>();

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getJobTaskClassName() {
    return jobTaskClassName;
  }

  public void setJobTaskClassName(String jobTaskClassName) {
    this.jobTaskClassName = jobTaskClassName;
  }

  public JobDef setJobTaskClass(Class<? extends JobTask> jobTaskClass) {
    this.jobTaskClassName = jobTaskClass.getName();
    return this;
  }

  public List<Schedule> getSchedules() {
    return schedules;
  }

  public void setSchedules(List<Schedule> schedules) {
    this.schedules = schedules;
  }

  public JobDef addSchedule(Schedule schedule) {
    schedules.add(schedule);
    return this;
  }
}
