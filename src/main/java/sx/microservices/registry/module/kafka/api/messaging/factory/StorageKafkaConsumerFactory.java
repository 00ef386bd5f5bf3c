/*
 * Creates the consumer for the current phase schema, subscribed to the input topic of each
 * modification event type. The bean exists only when registry.kafka.consumer.enabled is "true",
 * and that property defaults to false.
 */
package sx.microservices.registry.module.kafka.api.messaging.factory;

import io.micronaut.context.annotation.Requires;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Singleton;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.KafkaConsumer;

import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseContext;
import sx.microservices.registry.module.kafka.api.TopicManager;
import sx.microservices.registry.module.kafka.api.model.ModificationEventType;

@Slf4j
@Singleton
@Requires(property = "registry.kafka.consumer.enabled", value = "true", defaultValue = "false")
@RequiredArgsConstructor
public class StorageKafkaConsumerFactory {

  /**
   * Null, so the group id has no prefix segment and takes the form of the service name followed by
   * "-consumer".
   */
  private static final String CONSUMER_GROUP_PREFIX = null;

  private final KafkaConsumerFactory consumerFactory;
  private final TopicManager topicManager;
  private final ConfiguratorPhaseContext phaseContext;

  public KafkaConsumer<String, String> getConsumer() {
    String schemaName = phaseContext.getSchema().getName();

    // Types whose topic the manager returns as null or empty are skipped. Collecting into a set
    // merges types that resolve to the same topic.
    Set<String> topics = Arrays.stream(ModificationEventType.values())
        .map(cmd -> topicManager.getTopic(schemaName, cmd.getInput()))
        .filter(StringUtils::isNotEmpty)
        .collect(Collectors.toSet());

    log.debug("[KAFKA] for phase schema '{}' found topics: {}", schemaName, topics);
    return consumerFactory.getConsumer(CONSUMER_GROUP_PREFIX, topics);
  }

}
