package timemachine.scheduler;

/**
 * The scheduler's own data, as configured.
 */
public class SchedulerData {

  private final String name;

  public SchedulerData(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
