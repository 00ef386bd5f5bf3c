package sx.microservices.registry.module.kafka.api;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.concurrent.CompletableFuture;

import org.apache.kafka.common.header.Headers;

import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.module.kafka.api.model.EventMeta;

/**
 * Every shorter send overload ends in the five-argument one and passes null for the headers or key
 * it omits, so implementations must accept null there.
 */
public interface EventProducer {
    /**
     * Send kafka event.
     *
     * @param topic target topic
     * @param data event data
     * @param userContext user meta information
     * @return event meta information
     */
    default CompletableFuture<EventMeta> send(
            String topic,
            Object data,
            @NonNull UserContext userContext
    ) {
        // Passes null headers; the next overload then adds a null key.
        return send(topic, data, null, userContext);
    }

    /**
     * Send kafka event.
     *
     * @param topic target topic
     * @param data event data
     * @param headers event headers
     * @param userContext user meta information
     * @return event meta information
     */
    default CompletableFuture<EventMeta> send(
            String topic,
            Object data,
            @Nullable Headers headers,
            @NonNull UserContext userContext
    ) {
        // No key is given, so null goes on as the key.
        return send(topic, data, headers, null, userContext);
    }

    /**
     * Send kafka event.
     *
     * @param topic target topic
     * @param data event data
     * @param headers event headers
     * @param key event key
     * @param userContext user meta information
     * @return event meta information
     */
    CompletableFuture<EventMeta> send(
            String topic,
            Object data,
            @Nullable Headers headers,
            @Nullable String key,
            @NonNull UserContext userContext
    );
}
