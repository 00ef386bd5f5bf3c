/*
 * Binds registry.kafka.events as an EnableSelector constructed with false. Its schemas group is
 * read through a ConfigurationBuilder into a SchemaDefaultSelector that is also constructed with
 * false.
 */
package sx.microservices.registry.module.kafka.api.config;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.EnableSelector;
import sx.microservices.framework.config.selector.SchemaDefaultSelector;

/**
 * Сконфигурировать события в кафку
 */
@ConfigurationProperties("registry.kafka.events")
public class RegistryKafkaEventsProperties extends EnableSelector {
    @ConfigurationBuilder("schemas")
    private final SchemaDefaultSelector schemas = new SchemaDefaultSelector(false);

    public RegistryKafkaEventsProperties() {
        // Passes false to the EnableSelector base. The selector's setters can change this value
        // from configuration.
        super(false);
    }

    public SchemaDefaultSelector getSchemas() {
        return schemas;
    }
}
