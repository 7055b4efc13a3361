/*
 * Holds two values fixed at construction; getIpHost puts the IP in item 1 and the host name in
 * item 2.
 */
package timemachine.scheduler.support;

/**
 * Two values kept together.
 */
public class Pair<A, B> {

  private final A item1;

  private final B item2;

  public Pair(A item1, B item2) {
    this.item1 = item1;
    this.item2 = item2;
  }

  public A getItem1() {
    return item1;
  }

  public B getItem2() {
    return item2;
  }
}
