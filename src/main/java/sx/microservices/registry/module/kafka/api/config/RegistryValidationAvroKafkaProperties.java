/*
 * Binds per-operation switches under registry.validation.avro.kafka for create, save and update.
 * The generated bean definition reads the keys create.enabled, save.enabled and update.enabled and
 * passes them to setEnabled on these three selectors. Each is*Enabled method returns true only if
 * both its own selector and the injected RegistryValidationAvroConfig are enabled.
 */
package sx.microservices.registry.module.kafka.api.config;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.EnableSelector;
import sx.microservices.framework.config.validation.RegistryValidationAvroConfig;

@ConfigurationProperties("registry.validation.avro.kafka")
public class RegistryValidationAvroKafkaProperties {
    private final RegistryValidationAvroConfig avroConfig;

    /**
     * Create and save selectors are constructed with true and update with false. Configuration can
     * override all three through their setEnabled methods.
     */
    @ConfigurationBuilder("create")
    private final EnableSelector create = new EnableSelector(true);

    @ConfigurationBuilder("save")
    private final EnableSelector save = new EnableSelector(true);

    @ConfigurationBuilder("update")
    private final EnableSelector update = new EnableSelector(false);

    /**
     * Returns false whenever the shared avroConfig is off, whatever create.enabled is set to. The
     * same holds for the save and update checks.
     */
    public boolean isCreateEnabled() {
        return create.isEnabled() && avroConfig.isEnabled();
    }

    public boolean isSaveEnabled() {
        return save.isEnabled() && avroConfig.isEnabled();
    }

    public boolean isUpdateEnabled() {
        return update.isEnabled() && avroConfig.isEnabled();
    }

    public RegistryValidationAvroConfig getAvroConfig() {
        return avroConfig;
    }

    public EnableSelector getCreate() {
        return create;
    }

    public EnableSelector getSave() {
        return save;
    }

    public EnableSelector getUpdate() {
        return update;
    }

    /**
     * avroConfig is injected by Micronaut as constructor argument 0 and must be non-null, because
     * each is*Enabled method dereferences it.
     */
    public RegistryValidationAvroKafkaProperties(final RegistryValidationAvroConfig avroConfig) {
        this.avroConfig = avroConfig;
    }
}
