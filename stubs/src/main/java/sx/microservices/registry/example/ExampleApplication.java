// Example application, doing the part of the registry service (not in this repository) and no more: it starts the
// application from its settings, runs every SchemaConfigurator over the Avro schemas that SchemaManager loads, and serves
// until stopped.
package sx.microservices.registry.example;

import io.micronaut.context.ApplicationContext;
import io.micronaut.runtime.Micronaut;

import java.util.Collection;

import org.apache.avro.Schema;

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseContext;
import sx.microservices.framework.service.schema.SchemaManager;

public final class ExampleApplication {

    private ExampleApplication() {
    }

    public static void main(final String[] args) {
        configure(Micronaut.run(ExampleApplication.class, args));
    }

    /**
     * Runs setup() of every SchemaConfigurator, then support/configure for each schema while the phase context holds it.
     */
    public static void configure(final ApplicationContext context) {
        ConfiguratorPhaseContext phase = context.getBean(ConfiguratorPhaseContext.class);
        Collection<SchemaConfigurator> configurators = context.getBeansOfType(SchemaConfigurator.class);
        configurators.forEach(SchemaConfigurator::setup);
        for (Schema schema : context.getBean(SchemaManager.class).getSchemas()) {
            phase.setSchema(schema);
            try {
                configurators.stream().filter(configurator -> configurator.support(schema))
                        .forEach(configurator -> configurator.configure(schema));
            } finally {
                phase.setSchema(null);
            }
        }
    }
}
