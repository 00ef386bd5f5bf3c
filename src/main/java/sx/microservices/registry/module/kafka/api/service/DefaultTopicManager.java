/*
 * Builds topic names from the configured storage prefix, a schema and an operation.
 */
package sx.microservices.registry.module.kafka.api.service;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import sx.microservices.registry.module.kafka.api.TopicManager;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaProperties;

@Singleton
public class DefaultTopicManager implements TopicManager {

    private final RegistryKafkaProperties config;

    @Override
    @NonNull
    public String getTopic(@NonNull final String schema, @NonNull final String operation) {

        String storagePrefix = config.getStoragePrefix();

        // Schema and operation are lower-cased but the prefix is not: prefix "Reg", schema
        // "Person" and operation "MODIFY" give "Reg.person.modify".
        return storagePrefix + "." + schema.toLowerCase() + "." + operation.toLowerCase();
    }

    public DefaultTopicManager(final RegistryKafkaProperties config) {
        this.config = config;
    }

}
