/*
 * Carries a success flag, a message, an untyped data payload and an origin, each set by a setter
 * that returns this for chaining.
 */
package sx.microservices.registry.module.kafka.api.model.dto;

public class Event {

    private boolean success;
    private String message;
    private Object data;
    private String origin;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * These setters return Event, so on a ModifyEvent call its own setters first in a chain, or
     * cast afterwards.
     */
    public Event setSuccess(final boolean success) {
        this.success = success;
        return this;
    }

    public Event setMessage(final String message) {
        this.message = message;
        return this;
    }

    public Event setData(final Object data) {
        this.data = data;
        return this;
    }

    public Event setOrigin(final String origin) {
        this.origin = origin;
        return this;
    }

}
