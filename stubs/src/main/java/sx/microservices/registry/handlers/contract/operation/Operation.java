// Stand-in for the registry's handler API (not in this repository): one storage operation, with its result or its error.
package sx.microservices.registry.handlers.contract.operation;

import sx.microservices.registry.handlers.security.UserContext;

public abstract class Operation<T> {

    private final String name;
    private final String schema;
    private final UserContext context;
    private Object result;
    private Throwable exception;

    protected Operation(final String name, final String schema, final UserContext context) {
        this.name = name;
        this.schema = schema;
        this.context = context;
    }

    public String name() {
        return name;
    }

    public String schema() {
        return schema;
    }

    public UserContext context() {
        return context;
    }

    public Object resultRaw() {
        return result;
    }

    public Throwable exception() {
        return exception;
    }

    public boolean isFailed() {
        return exception != null;
    }

    public void complete(final Object result) {
        this.result = result;
    }

    public void fail(final Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "[Operation=" + name + ", Schema=" + schema + ", Failed=" + isFailed() + "]";
    }
}
