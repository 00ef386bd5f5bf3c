// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

public class DeleteHideOperation extends Operation<String> {

    private final Collection<String> ids;

    public DeleteHideOperation(final String schema, final Collection<String> ids, final UserContext context) {
        super("deleteHide", schema, context);
        this.ids = ids;
    }

    public Collection<String> getIds() {
        return ids;
    }
}
