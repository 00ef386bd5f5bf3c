// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.error;

public class ConflictException extends RuntimeException {

    public ConflictException(final String message) {
        super(message);
    }
}
