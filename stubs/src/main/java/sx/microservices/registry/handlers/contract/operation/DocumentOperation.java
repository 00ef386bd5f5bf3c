// Stand-in for the registry's handler API (not in this repository): an operation on documents.
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.security.UserContext;

public abstract class DocumentOperation<T extends Document> extends Operation<T> {

    private final Collection<T> documents;

    protected DocumentOperation(final String name, final String schema, final Collection<T> documents,
                                final UserContext context) {
        super(name, schema, context);
        this.documents = documents;
    }

    public Collection<T> getDocuments() {
        return documents;
    }
}
