/*
 * Header names kept as string constants: user, domain and session identifiers, trace and span
 * identifiers, the W3C traceparent, tracestate and baggage keys, and a metadata key.
 */
package sx.microservices.registry.module.kafka.api.config;

public interface KafkaHeader {
    String USER_ID = "userId";
    String DOMAIN_ID = "domainId";
    String SESSION_ID = "sessionId";
    String TRACE_ID = "traceId";
    String SPAN_ID = "spanId";
    String TRACE_PARENT = "traceparent";
    String TRACE_STATE = "tracestate";
    String BAGGAGE = "baggage";
    String META_DATA = "wfMetaData";
}
