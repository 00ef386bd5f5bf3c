// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.error;

public class ConvertException extends RuntimeException {

    public ConvertException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
