// Stand-in for the registry's handler API (not in this repository).
package sx.microservices.registry.handlers.security.impl;

import java.util.HashMap;
import java.util.Map;

import sx.microservices.registry.handlers.security.UserContext;

public final class UserContextImpl implements UserContext {

    private String userId;
    private String sessionId;
    private String domainId;
    private String traceId;
    private String traceState;
    private String traceParent;
    private String spanId;
    private String baggage;
    private String wfMeta;
    private final Map<String, Object> properties = new HashMap<>();

    private UserContextImpl() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getDomainId() {
        return domainId;
    }

    @Override
    public String getTraceId() {
        return traceId;
    }

    @Override
    public String getTraceState() {
        return traceState;
    }

    @Override
    public String getTraceParent() {
        return traceParent;
    }

    @Override
    public String getSpanId() {
        return spanId;
    }

    @Override
    public String getBaggage() {
        return baggage;
    }

    @Override
    public String getWFMeta() {
        return wfMeta;
    }

    @Override
    public Object getProperty(final String name) {
        return properties.get(name);
    }

    @Override
    public String toString() {
        return "[UserID=" + userId + ", DomainID=" + domainId + ", TraceID=" + traceId + "]";
    }

    public static final class Builder {

        private final UserContextImpl context = new UserContextImpl();

        public Builder setUserId(final String userId) {
            context.userId = userId;
            return this;
        }

        public Builder setSessionId(final String sessionId) {
            context.sessionId = sessionId;
            return this;
        }

        public Builder setDomainId(final String domainId) {
            context.domainId = domainId;
            return this;
        }

        public Builder setTraceId(final String traceId) {
            context.traceId = traceId;
            return this;
        }

        public Builder setTraceState(final String traceState) {
            context.traceState = traceState;
            return this;
        }

        public Builder setTraceParent(final String traceParent) {
            context.traceParent = traceParent;
            return this;
        }

        public Builder setSpanId(final String spanId) {
            context.spanId = spanId;
            return this;
        }

        public Builder setBaggage(final String baggage) {
            context.baggage = baggage;
            return this;
        }

        public Builder setWFMeta(final String wfMeta) {
            context.wfMeta = wfMeta;
            return this;
        }

        public Builder setProperty(final String name, final Object value) {
            context.properties.put(name, value);
            return this;
        }

        public UserContextImpl build() {
            return context;
        }
    }
}
