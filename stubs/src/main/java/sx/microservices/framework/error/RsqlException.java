// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.error;

public class RsqlException extends RuntimeException {
}
