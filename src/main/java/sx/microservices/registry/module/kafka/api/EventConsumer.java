package sx.microservices.registry.module.kafka.api;

import io.micronaut.core.annotation.NonNull;

import java.util.Optional;

import sx.microservices.registry.module.kafka.api.model.EventContext;
import sx.microservices.registry.module.kafka.api.model.EventResult;

/**
 * Contract for handling consumed events. Every argument and result is non-null. getFailureTopic
 * returns an empty Optional, never null, when a failed event has no failure topic.
 */
public interface EventConsumer {
    /**
     * Consume event message.
     *
     * @param context non {@code null} event context
     * @return non {@code null} handling result
     */
    @NonNull
    EventResult handle(@NonNull EventContext context);

    /**
     * Get operation name.
     *
     * @param eventId event key
     * @param topic non {@code null} topic name
     * @return non {@code null} operation name
     */
    @NonNull
    String getOperation(@NonNull String eventId, @NonNull String topic);

    /**
     * Get schema name.
     *
     * @param eventId event key
     * @param topic non {@code null} topic name
     * @return non {@code null} schema name
     */
    @NonNull
    String getSchema(@NonNull String eventId, @NonNull String topic);

    /**
     * Get failure topic name if event processing was failed.
     *
     * @param context non {@code null} event context
     * @param exception non {@code null} source error
     * @return non {@code null} optional failure topic name
     */
    @NonNull
    Optional<String> getFailureTopic(@NonNull EventContext context, @NonNull Throwable exception);
}
