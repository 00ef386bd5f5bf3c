// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;

public interface UpdateHandler<T extends Document> extends Handler {

    CompletableFuture<UpdateOperation<T>> handle(UpdateOperation<T> operation);
}
