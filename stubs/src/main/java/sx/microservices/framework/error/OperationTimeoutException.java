// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.error;

public class OperationTimeoutException extends RuntimeException {

    public OperationTimeoutException(final String message) {
        super(message);
    }
}
