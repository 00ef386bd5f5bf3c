// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.security.UserContext;

public class UpdateOperation<T extends Document> extends DocumentOperation<T> {

    public UpdateOperation(final String schema, final Collection<T> documents, final UserContext context) {
        super("update", schema, documents, context);
    }
}
