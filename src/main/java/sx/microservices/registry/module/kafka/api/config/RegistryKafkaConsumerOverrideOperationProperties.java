/*
 * Binds the registry.kafka.consumer.override-operation prefix, whose single group, delete, is read
 * into a SchemaDefaultSelector. Micronaut's ConfigurationBuilder passes keys under
 * override-operation.delete to that selector's setters.
 */
package sx.microservices.registry.module.kafka.api.config;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.SchemaDefaultSelector;

@ConfigurationProperties("registry.kafka.consumer.override-operation")
public class RegistryKafkaConsumerOverrideOperationProperties {
    /**
     * The selector is final and constructed with false, so the builder fills this one instance in
     * place rather than replacing it.
     */
    @ConfigurationBuilder("delete")
    private final SchemaDefaultSelector delete = new SchemaDefaultSelector(false);

    public SchemaDefaultSelector getDelete() {
        return delete;
    }
}
