/*
 * Binds registry.kafka.producer as an EnableSelector constructed with false. It has no settings of
 * its own.
 */
package sx.microservices.registry.module.kafka.api.config;

import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.EnableSelector;

/**
 * Настройки производителя
 */
@ConfigurationProperties("registry.kafka.producer")
public class RegistryKafkaProducerProperties extends EnableSelector {
    public RegistryKafkaProducerProperties() {
        super(false);
    }

}
