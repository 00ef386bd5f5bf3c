// Stand-in for the registry framework (not in this repository): the registry calls setup() once, then support/configure for
// each schema, and discard for a schema that goes away.
package sx.microservices.framework.service.configurator;

import org.apache.avro.Schema;

public interface SchemaConfigurator {

    default void setup() {
    }

    boolean support(Schema schema);

    void configure(Schema schema);

    void discard(Schema schema);
}
