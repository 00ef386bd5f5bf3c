// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.contract.operation.DeleteHideOperation;

public interface DeleteHideHandler extends Handler {

    CompletableFuture<DeleteHideOperation> handle(DeleteHideOperation operation);
}
