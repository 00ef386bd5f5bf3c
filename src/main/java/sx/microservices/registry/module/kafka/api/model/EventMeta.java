/*
 * Records the outcome of one Kafka event: a success flag, a message and, where known, the record
 * key, offset and partition. Each static factory fills only the fields that apply to its case.
 */
package sx.microservices.registry.module.kafka.api.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EventMeta {

  private static final String SUCCESS_MESSAGE = "Success";

  @Getter private final boolean success;
  @Getter private final String message;
  @Getter private final String key;
  @Getter private final Long offset;
  @Getter private final Integer partition;

  public static EventMeta success(String message) {
    return new EventMeta(true, message, null, null, null);
  }

  /**
   * This variant carries the record position, and its message is always the fixed success text.
   */
  public static EventMeta success(String key, Long offset, Integer partition) {
    return new EventMeta(true, SUCCESS_MESSAGE, key, offset, partition);
  }

  public static EventMeta failed(String message) {
    return failed(message, null);
  }

  /**
   * A failure never carries an offset or partition; the key is optional and may be null.
   */
  public static EventMeta failed(String message, String kafkaKey) {
    return new EventMeta(false, message, kafkaKey, null, null);
  }

  public boolean isFailed() {
    return !isSuccess();
  }

  /**
   * The message field is left out of this text.
   */
  @Override
  public String toString() {
    return "[success=" + success + ", key=" + key + ", offset=" + offset + ", partition=" + partition + "]";
  }
}
