/*
 * Stands in for the Kafka producer whenever no KafkaEventProducer bean exists. Every send skips
 * all checks and is answered with the same completed success result, so callers of EventProducer
 * work unchanged while Kafka is disabled.
 */
package sx.microservices.registry.module.kafka.api.messaging;

import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import jakarta.inject.Singleton;

import java.util.concurrent.CompletableFuture;

import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.module.kafka.api.EventProducer;
import sx.microservices.registry.module.kafka.api.model.EventMeta;

@Requires(missingBeans = KafkaEventProducer.class)
@Singleton
public class StubProducer implements EventProducer {

    private static final Logger log = LoggerFactory.getLogger(StubProducer.class);

    /**
     * One shared success result with key '1', offset 1 and partition 1, returned for every call
     * whatever the topic, payload or key.
     */
    private final EventMeta meta = EventMeta.success("1", 1L, 1);

    public StubProducer() {
        log.info("[KAFKA] Producer is disabled.");
    }

    @NonNull
    @Override
    public CompletableFuture<EventMeta> send(
            @Nullable String topic,
            Object data,
            @Nullable Headers headers,
            @Nullable String key,
            @NonNull UserContext context) {
        log.trace("[KAFKA] Producer stub activated, skipping...");
        return CompletableFuture.completedFuture(meta);
    }
}
