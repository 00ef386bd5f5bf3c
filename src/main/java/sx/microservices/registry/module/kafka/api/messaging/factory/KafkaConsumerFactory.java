/*
 * Builds String-keyed, String-valued Kafka consumers that are already subscribed to the given
 * topics. getConsumer merges properties in layers: first the Micronaut Kafka consumer
 * configuration, then fixed defaults, then the registry consumer properties, then optional caller
 * properties. It then derives a group id from the tenant prefix, the service name and an optional
 * prefix, and builds a unique client id from that group id. The three injected configuration
 * objects are shared by every consumer this singleton creates.
 */
package sx.microservices.registry.module.kafka.api.messaging.factory;

import io.micronaut.configuration.kafka.config.AbstractKafkaConsumerConfiguration;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaProperties;

@Slf4j
@Singleton
@RequiredArgsConstructor
public class KafkaConsumerFactory {

  private static final String CONSUMER_GROUP_DELIMETER = "-";
  private static final String CONSUMER_GROUP_SUFFIX = CONSUMER_GROUP_DELIMETER + "consumer";

  private final RegistryKafkaProperties kafkaConfig;
  private final RegistryKafkaConsumerProperties kafkaConsumerConfig;
  private final AbstractKafkaConsumerConfiguration consumerConfiguration;

  /**
   * Same as the three-argument form, but with no caller-supplied properties.
   */
  public KafkaConsumer<String, String> getConsumer(@Nullable String groupIdPrefix, @NonNull Collection<String> topics) {
    return getConsumer(groupIdPrefix, topics, null);
  }

  public KafkaConsumer<String, String> getConsumer(
      @Nullable String groupIdPrefix,
      @NonNull Collection<String> topics,
      @Nullable Properties customProperties
  ) {
    Properties properties = getConsumerProperties(
        groupIdPrefix,
        customProperties,
        kafkaConfig,
        kafkaConsumerConfig,
        consumerConfiguration
    );

    KafkaConsumer<String, String> consumer = new KafkaConsumer<>(
        properties,
        new StringDeserializer(),
        new StringDeserializer()
    );

    // Set.copyOf drops duplicate topic names and throws on a null element, so topics must not
    // contain null.
    final Set<String> subscribeTopics = Set.copyOf(topics);
    consumer.subscribe(subscribeTopics);
    return consumer;
  }

  protected Properties getConsumerProperties(
      String groupIdPrefix,
      Properties customProperties,
      RegistryKafkaProperties kafkaConfig,
      RegistryKafkaConsumerProperties kafkaConsumerConfig,
      AbstractKafkaConsumerConfiguration configuration
  ) {
    // Later puts replace earlier ones. The fixed defaults override the base configuration, the
    // registry consumer properties can override those defaults, and caller properties override all
    // of them.
    Properties properties = new Properties();
    configuration.getConfig().forEach(properties::put);
    // These defaults give one record per poll and manual offset commits, and a new group starts
    // from the latest offset; a later layer can still change any of them.
    properties.put(ConsumerConfig.MAX_POLL_RECORDS_CONFIG, "1");
    properties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
    properties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "latest");
    kafkaConsumerConfig.getProperties().forEach(properties::put);

    if (customProperties != null) {
      customProperties.forEach(properties::put);
    }

    String groupId = getGroupId(
        kafkaConfig.getServiceName(),
        groupIdPrefix,
        kafkaConfig.getTenantGroupPrefix()
    );
    // Client id and group id are set after every property layer, so no configuration can replace
    // them. The random UUID keeps client ids distinct when several consumers share one group.
    String clientId = groupId + "-" + UUID.randomUUID();
    properties.put(ConsumerConfig.CLIENT_ID_CONFIG, clientId);
    properties.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);

    log.debug(
        "[KAFKA] Consumer Group ID '{}' and Client ID '{}'\n[KAFKA] Consumer properties: {}",
        groupId,
        clientId,
        properties
    );
    return properties;
  }

  /**
   * With tenant prefix "t1-", service "orders" and prefix "Audit", the result is
   * "t1-orders-audit-consumer". With an empty or null prefix it is "t1-orders-consumer". The
   * tenant prefix is joined without a delimiter.
   */
  protected String getGroupId(String serviceName, String groupPrefix, String tenantGroupPrefix) {
    String groupId = "";

    if (StringUtils.isNotEmpty(tenantGroupPrefix)) {
      groupId += tenantGroupPrefix;
    }

    return StringUtils.isEmpty(groupPrefix)
        ? groupId + serviceName + CONSUMER_GROUP_SUFFIX
        : groupId + serviceName + CONSUMER_GROUP_DELIMETER + groupPrefix.toLowerCase() + CONSUMER_GROUP_SUFFIX;
  }
}
