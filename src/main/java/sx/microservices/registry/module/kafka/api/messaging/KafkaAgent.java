/*
 * Shared base for the Kafka agents that turns a UserContext into outgoing record headers, merges
 * those with the headers of an incoming record, and reads a single header back as a string. The
 * context headers always come first in the list. An incoming header is copied only when its key is
 * not reserved and is not already in the list. The logger is named from the bean's original class.
 */
package sx.microservices.registry.module.kafka.api.messaging;

import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.module.kafka.api.config.KafkaHeader;

abstract class KafkaAgent {

    /**
     * These are the keys produced by getContextHeaders. Incoming headers with these keys are never
     * copied, so user, domain, session and trace values come only from the UserContext.
     */
    private final Set<String> reservedHeaders = Set.of(
            KafkaHeader.META_DATA,
            KafkaHeader.DOMAIN_ID,
            KafkaHeader.USER_ID,
            KafkaHeader.SESSION_ID,
            KafkaHeader.TRACE_ID,
            KafkaHeader.SPAN_ID,
            KafkaHeader.BAGGAGE,
            KafkaHeader.TRACE_STATE,
            KafkaHeader.TRACE_PARENT
    );

    protected final Logger log = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    /**
     * Null headers give just the context headers. Among incoming headers the first with a given
     * key wins: two "x" headers yield only the first. The returned list is the mutable list built
     * by getContextHeaders.
     */
    List<Header> getMergedHeaders(@Nullable Headers headers, UserContext context) {
        List<Header> contextHeaders = getContextHeaders(context);
        if (headers == null) {
            return contextHeaders;
        }
        for (Header header : headers) {
            if (!reservedHeaders.contains(header.key())) {
                if (contextHeaders.stream().noneMatch(h -> h.key().equals(header.key()))) {
                    contextHeaders.add(header);
                }
            }
        }
        // Logs only the copied, non-reserved keys, since the context keys are already logged by
        // getContextHeaders.
        if (log.isDebugEnabled()) {
            List<String> headerKeys = contextHeaders.stream().map(Header::key)
                    .filter(k -> !reservedHeaders.contains(k)).collect(Collectors.toList());
            log.debug("[KAFKA] Producer preparing Propagated Headers to send: {}", headerKeys);
        }
        return contextHeaders;
    }

    /**
     * Adds a header for each of the nine context values, and only when that value is non-empty.
     * The values are stored as String.getBytes() output in a fixed order, starting with the meta
     * data.
     */
    List<Header> getContextHeaders(UserContext context) {
        List<Header> resultHeaders = new ArrayList<>();
        String metaData = context.getWFMeta();
        if (StringUtils.isNotEmpty(metaData)) {
            resultHeaders.add(new RecordHeader(KafkaHeader.META_DATA, metaData.getBytes()));
        }
        if (StringUtils.isNotEmpty(context.getUserId())) {
            resultHeaders.add(new RecordHeader(KafkaHeader.USER_ID, context.getUserId().getBytes()));
        }
        if (StringUtils.isNotEmpty(context.getSessionId())) {
            resultHeaders.add(new RecordHeader(KafkaHeader.SESSION_ID, context.getSessionId().getBytes()));
        }
        if (StringUtils.isNotEmpty(context.getDomainId())) {
            resultHeaders.add(new RecordHeader(KafkaHeader.DOMAIN_ID, context.getDomainId().getBytes()));
        }
        if (StringUtils.isNotEmpty(context.getTraceId())) {
            resultHeaders.add(new RecordHeader(KafkaHeader.TRACE_ID, context.getTraceId().getBytes()));
        }
        if (StringUtils.isNotEmpty(context.getTraceState())) {
            resultHeaders.add(new RecordHeader(KafkaHeader.TRACE_STATE, context.getTraceState().getBytes()));
        }
        if (StringUtils.isNotEmpty(context.getTraceParent())) {
            resultHeaders.add(new RecordHeader(KafkaHeader.TRACE_PARENT, context.getTraceParent().getBytes()));
        }
        if (StringUtils.isNotEmpty(context.getSpanId())) {
            resultHeaders.add(new RecordHeader(KafkaHeader.SPAN_ID, context.getSpanId().getBytes()));
        }
        if (StringUtils.isNotEmpty(context.getBaggage())) {
            resultHeaders.add(new RecordHeader(KafkaHeader.BAGGAGE, context.getBaggage().getBytes()));
        }
        if (log.isDebugEnabled()) {
            List<String> headerKeys = resultHeaders.stream().map(Header::key)
                    .collect(Collectors.toList());
            log.debug("[KAFKA] Producer preparing Context Headers to send: {}", headerKeys);
        }
        return resultHeaders;
    }

    /**
     * Returns the first header with the key, decoded as UTF-8. It returns null when the record has
     * no headers or none match.
     */
    String getHeader(String key, ConsumerRecord<?, ?> record) {
        if (record.headers() == null) {
            return null;
        }
        for (Header header : record.headers()) {
            if (key.equals(header.key())) {
                return new String(header.value(), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
