// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.error;

public class AvroException extends RuntimeException {

    public AvroException(final String message) {
        super(message);
    }
}
