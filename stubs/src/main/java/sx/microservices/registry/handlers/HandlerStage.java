// Stand-in for the registry's handler API (not in this repository): handlers of the AFTER stage run after the storage operation.
package sx.microservices.registry.handlers;

public enum HandlerStage {
    AFTER
}
