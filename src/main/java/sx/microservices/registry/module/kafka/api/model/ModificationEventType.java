/*
 * Lists the kinds of document modification, each paired with a name for its input topic and a name
 * for its output topic.
 */
package sx.microservices.registry.module.kafka.api.model;

import io.micronaut.core.annotation.NonNull;

public enum ModificationEventType {

  CREATE("create", "created"),
  SAVE("save", "saved"),
  UPDATE("update", "updated"),
  UNLINK("unlink", "unlinked"),
  DELETE("delete", "deleted");

  private final String topicIn;
  private final String topicOut;

  ModificationEventType(String topicIn, String topicOut) {
    this.topicIn = topicIn;
    this.topicOut = topicOut;
  }

  /**
   * Matches on the upper-cased constant name, so "Update" gives UPDATE; an unknown name makes
   * valueOf throw IllegalArgumentException.
   */
  public static ModificationEventType of(@NonNull String operation) {
    return ModificationEventType.valueOf(operation.toUpperCase());
  }

  /**
   * The name is the input topic name, for example "save" for SAVE.
   */
  public String getName() {
    return getInput();
  }

  @NonNull
  public String getInput() {
    return topicIn;
  }

  @NonNull
  public String getOutput() {
    return topicOut;
  }
}
