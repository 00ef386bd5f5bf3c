// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.contract.operation.DeleteOperation;

public interface DeleteHandler extends Handler {

    CompletableFuture<DeleteOperation> handle(DeleteOperation operation);
}
