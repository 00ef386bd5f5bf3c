// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.error;

public class ParameterException extends RuntimeException {

    public ParameterException(final String message) {
        super(message);
    }
}
