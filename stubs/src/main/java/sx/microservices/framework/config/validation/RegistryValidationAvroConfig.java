// Stand-in for the registry framework (not in this repository): the shared Avro validation switch.
package sx.microservices.framework.config.validation;

import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.EnableSelector;

@ConfigurationProperties("registry.validation.avro")
public class RegistryValidationAvroConfig extends EnableSelector {

    public RegistryValidationAvroConfig() {
        super(true);
    }
}
