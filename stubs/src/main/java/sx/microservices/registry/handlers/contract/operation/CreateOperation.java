// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.security.UserContext;

public class CreateOperation<T extends Document> extends DocumentOperation<T> {

    public CreateOperation(final String schema, final Collection<T> documents, final UserContext context) {
        super("create", schema, documents, context);
    }
}
