// Stand-in for the registry's handler API (not in this repository): what a handler throws to refuse an operation.
package sx.microservices.registry.handlers.error;

public class HandlerException extends RuntimeException {

    public HandlerException(final String message) {
        super(message);
    }
}
