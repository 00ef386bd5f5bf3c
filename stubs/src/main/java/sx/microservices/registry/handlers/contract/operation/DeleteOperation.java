// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

public class DeleteOperation extends Operation<String> {

    private final Collection<String> ids;

    public DeleteOperation(final String schema, final Collection<String> ids, final UserContext context) {
        super("delete", schema, context);
        this.ids = ids;
    }

    public Collection<String> getIds() {
        return ids;
    }
}
