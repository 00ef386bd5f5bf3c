// Stand-in for the registry's handler API (not in this repository): the order of a handler's phase.
package sx.microservices.registry.handlers;

public enum HandlerPhase {

    EVENT(1000);

    private final int order;

    HandlerPhase(final int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
