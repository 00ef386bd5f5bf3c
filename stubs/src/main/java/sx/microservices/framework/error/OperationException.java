// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.error;

import org.slf4j.helpers.MessageFormatter;

public class OperationException extends RuntimeException {

    /**
     * Each {} in the message takes the next argument, as in a log line.
     */
    public OperationException(final String message, final Object... args) {
        super(MessageFormatter.arrayFormat(message, args).getMessage());
    }

    public OperationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
