// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.security.UserContext;

public class SaveOperation<T extends Document> extends DocumentOperation<T> {

    public SaveOperation(final String schema, final Collection<T> documents, final UserContext context) {
        super("save", schema, documents, context);
    }
}
