// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.error;

public class NotFoundException extends RuntimeException {

    public NotFoundException(final String message) {
        super(message);
    }
}
