/*
 * Hooks into the schema configuration lifecycle only to look up every EventConsumer bean at setup
 * and log how long that took. It claims no schema and its per-schema methods have empty bodies, so
 * all of its effect is in setup.
 */
package sx.microservices.registry.module.kafka.api.service;

import io.micronaut.context.ApplicationContext;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.Collection;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.registry.module.kafka.api.EventConsumer;

/**
 * Without this property set to true the bean is not created, since the default is false.
 */
@Requires(property = "registry.kafka.consumer.enabled", value = "true", defaultValue = "false")
@Singleton
public class EventConsumerConfigurator implements SchemaConfigurator {

    private static final Logger log = LoggerFactory.getLogger(EventConsumerConfigurator.class);

    private final ApplicationContext context;

    @Override
    public boolean support(@NonNull final Schema schema) {
        return false;
    }

    @Override
    public void setup() {

        log.debug("[KAFKA] Setup for custom consumers started...");

        long started = System.currentTimeMillis();

        // The elapsed time measured from started covers only this lookup of all EventConsumer
        // beans.
        Collection<EventConsumer> consumers = context.getBeansOfType(EventConsumer.class);

        // Nothing is logged when no consumer bean exists or when info logging is off.
        if (log.isInfoEnabled() && !consumers.isEmpty()) {
            log.debug("[KAFKA] Setup for '{} 'custom consumers finished and took '{}' millis", consumers.size(),
                    System.currentTimeMillis() - started);
        }

    }

    @Override
    public void configure(@NonNull final Schema schema) {

    }

    @Override
    public void discard(@NonNull final Schema schema) {

    }

    public EventConsumerConfigurator(final ApplicationContext context) {
        this.context = context;
    }

}
