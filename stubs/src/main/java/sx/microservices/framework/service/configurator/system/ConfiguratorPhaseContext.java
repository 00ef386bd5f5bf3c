// Stand-in for the registry framework (not in this repository): the schema being configured now, or null between configurations.
package sx.microservices.framework.service.configurator.system;

import jakarta.inject.Singleton;

import org.apache.avro.Schema;

@Singleton
public class ConfiguratorPhaseContext {

    private volatile Schema schema;

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(final Schema schema) {
        this.schema = schema;
    }
}
