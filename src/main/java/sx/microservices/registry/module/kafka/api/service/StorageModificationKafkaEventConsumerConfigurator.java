/*
 * Keeps one StorageModificationKafkaEventConsumer per schema name as schemas are added and
 * removed. support asks the consumer schema settings whether a schema name is accepted. configure
 * fetches a consumer bean from the context and records it under that name unless one is already
 * there. discard takes the entry out at once and shuts the consumer down in a background task. The
 * bean exists only when registry.kafka.consumer.enabled is true.
 */
package sx.microservices.registry.module.kafka.api.service;

import io.micronaut.context.ApplicationContext;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.messaging.StorageModificationKafkaEventConsumer;

@Requires(property = "registry.kafka.consumer.enabled", value = "true", defaultValue = "false")
@Singleton
public class StorageModificationKafkaEventConsumerConfigurator implements SchemaConfigurator {

    private static final Logger log = LoggerFactory.getLogger(StorageModificationKafkaEventConsumerConfigurator.class);

    /**
     * One consumer per schema name; entries are added by configure and removed by discard, both on
     * the caller's thread.
     */
    private final Map<String, StorageModificationKafkaEventConsumer> consumers = new HashMap<>();
    private final ApplicationContext context;
    private final RegistryKafkaConsumerProperties config;

    @Override
    public boolean support(@NonNull final Schema schema) {
        // The decision, and any logging about it, is delegated to the schema settings and keyed by
        // the schema's name alone.
        return config.getSchemas().support(schema.getName(), log);
    }

    @Override
    public void configure(@NonNull final Schema schema) {

        String schemaName = schema.getName();

        // A second configure for the same name does nothing, so the consumer stored first stays in
        // place and no extra bean is fetched.
        if (consumers.containsKey(schemaName)) {
            log.info("[KAFKA] Kafka Consumer already configured for '{}' schema", schemaName);
            return;
        }

        log.debug("[KAFKA] Configuring Kafka Consumer for schema: {}", schemaName);

        long started = System.currentTimeMillis();

        // The timing logged below measures only this bean lookup.
        StorageModificationKafkaEventConsumer consumer = context.getBean(StorageModificationKafkaEventConsumer.class);

        if (log.isInfoEnabled()) {
            log.info("[KAFKA] Configuring Kafka Consumer for '{}' schema took '{}' millis", schemaName,
                    System.currentTimeMillis() - started);
        }

        // The entry is stored after the lookup, so if getBean throws, no name is recorded and a
        // later configure tries again.
        consumers.put(schemaName, consumer);

    }

    @Override
    public void discard(@NonNull final Schema schema) {

        // Removed at once, so a configure right after it creates a fresh consumer. The shutdown
        // runs on the common pool, so discard returns before it finishes. If the name was never
        // configured, remove returns null and the failure is logged as a warning, not thrown.
        StorageModificationKafkaEventConsumer consumer = consumers.remove(schema.getName());
        CompletableFuture.runAsync(() -> {
            try {

                String schemaName = schema.getName();

                log.debug("[KAFKA] Discarding Kafka Consumer for schema: {}", schemaName);

                long started = System.currentTimeMillis();

                consumer.shutdown();

                if (log.isInfoEnabled()) {
                    log.info("[KAFKA] Discarding Kafka Consumer for '{}' schema took '{}' millis", schemaName,
                            System.currentTimeMillis() - started);
                }

            } catch (Exception e) {
                // Any failure, including a throwing shutdown, ends here; only the exception
                // message is logged, without the stack trace.
                log.warn("[KAFKA] Discarding Kafka Consumer for '{}' schema failed with: {}", schema.getName(),
                        e.getMessage());
            }
        });

    }

    public StorageModificationKafkaEventConsumerConfigurator(final ApplicationContext context,
            final RegistryKafkaConsumerProperties config) {
        this.context = context;
        this.config = config;
    }

}
