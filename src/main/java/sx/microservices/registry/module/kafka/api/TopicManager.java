package sx.microservices.registry.module.kafka.api;

import io.micronaut.core.annotation.NonNull;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import sx.microservices.framework.model.dao.Document;

/**
 * Only the String getTopic is abstract; every other method ends up calling it.
 */
public interface TopicManager {
    /**
     * Get topic name.
     *
     * @param schema non {@code null} schema name
     * @param operation non {@code null} operation name
     * @return non {@code null} topic name
     */
    @NonNull
    String getTopic(@NonNull String schema, @NonNull String operation);

    /**
     * Get topic name.
     *
     * @param document non {@code null} document type
     * @param operation non {@code null} operation name
     * @return non {@code null} topic name
     */
    @NonNull
    default String getTopic(
            @NonNull Class<? extends Document> document,
            @NonNull String operation
    ) {
        // Uses the simple name, so document classes with the same name in different packages share
        // topics.
        return getTopic(document.getSimpleName(), operation);
    }

    /**
     * Get topic names.
     *
     * @param schema non {@code null} schema name
     * @param operations non {@code null} operation names
     * @return non {@code null} topic names
     */
    @NonNull
    default Set<String> getTopics(@NonNull String schema, @NonNull String... operations) {
        // Collected into a set, so duplicates collapse and order is lost; no operations give an
        // empty set.
        return Arrays.stream(operations)
                .map(operation -> getTopic(schema, operation))
                .collect(Collectors.toSet());
    }

    /**
     * Get topic names.
     *
     * @param document non {@code null} document type
     * @param operations non {@code null} operation names
     * @return non {@code null} topic names
     */
    @NonNull
    default Set<String> getTopics(@NonNull Class<? extends Document> document, @NonNull String... operations) {
        // Same as above, with the simple class name as the schema.
        return Arrays.stream(operations)
                .map(operation -> getTopic(document, operation))
                .collect(Collectors.toSet());
    }
}
