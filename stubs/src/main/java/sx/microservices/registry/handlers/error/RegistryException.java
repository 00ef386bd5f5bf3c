// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.error;

public class RegistryException extends RuntimeException {
}
