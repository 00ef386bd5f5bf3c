/*
 * Reports whether processing rejected the events and how many documents that covered.
 */
package sx.microservices.registry.module.kafka.api.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import sx.microservices.framework.error.ParameterException;

@RequiredArgsConstructor
public class EventResult {

  @Getter private final boolean rejected;
  @Getter private final int processed;

  public static EventResult success() {
    return success(1);
  }

  /**
   * The factories reject amounts below 1 with a ParameterException, so success(0) throws; the
   * generated constructor does not make this check.
   */
  public static EventResult success(int amount) {
    if (amount < 1) throw new ParameterException("Event result amount can not be less than 1");
    return new EventResult(false, amount);
  }

  public static EventResult rejected() {
    return rejected(1);
  }

  public static EventResult rejected(int amount) {
    if (amount < 1) throw new ParameterException("Event rejected amount can not be less than 1");
    return new EventResult(true, amount);
  }

  /**
   * Success is simply the inverse of the rejected flag.
   */
  public boolean isSuccess() {
    return !rejected;
  }

  @Override
  public String toString() {
    return "[success=" + isSuccess() + ", documents=" + processed + "]";
  }
}
