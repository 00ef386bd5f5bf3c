// Stand-in for the registry's handler API (not in this repository): who asks for an operation, with tracing and free properties.
package sx.microservices.registry.handlers.security;

public interface UserContext {

    String getUserId();

    String getSessionId();

    String getDomainId();

    String getTraceId();

    String getTraceState();

    String getTraceParent();

    String getSpanId();

    String getBaggage();

    String getWFMeta();

    Object getProperty(String name);

    /**
     * The property, or the default value when it is not set.
     */
    @SuppressWarnings("unchecked")
    default <T> T getPropertyOrElse(final String name, final T defaultValue) {
        Object value = getProperty(name);
        return value == null ? defaultValue : (T) value;
    }
}
