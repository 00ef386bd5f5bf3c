/*
 * String keys for Kafka consumer headers and for retry-expected and last-try flags, each prefixed
 * with _kafka_.
 */
package sx.microservices.registry.module.kafka.api.config;

public interface KafkaContextProperty {
    String PROPERTY_HEADERS = "_kafka_consumer_headers";
    String PROPERTY_RETRY = "_kafka_is_retry_expected";
    String PROPERTY_LAST_TRY = "_kafka_is_last_try";
}
