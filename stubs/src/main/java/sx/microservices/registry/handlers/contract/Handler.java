// Stand-in for the registry's handler API (not in this repository): what every handler contract shares.
package sx.microservices.registry.handlers.contract;

import io.micronaut.core.order.Ordered;

import sx.microservices.registry.handlers.HandlerStage;

public interface Handler extends Ordered {

    HandlerStage stage();

    boolean support(String schemaName);
}
