/*
 * Captures one consumed Kafka record together with its schema, its operation, and its tracing,
 * user and workflow header values, and turns them into a UserContext for processing. ofRecord
 * reads the headers once, when the context is built. retry and retryLimit are the only mutable
 * state; they feed isLastTry, whose value goes into the user context.
 */
package sx.microservices.registry.module.kafka.api.model;

import java.nio.charset.StandardCharsets;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;

import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;
import sx.microservices.registry.module.kafka.api.config.KafkaContextProperty;
import sx.microservices.registry.module.kafka.api.config.KafkaHeader;

@Getter
@RequiredArgsConstructor
@Accessors(chain = true)
public class EventContext {

  /**
   * Set when this object is constructed, not taken from the record timestamp; it is passed on as
   * the "_operation_started" property.
   */
  private final long created = System.currentTimeMillis();
  private final String key;
  private final String data;
  private final Headers headers;
  private final String topic;
  private final Integer partition;
  private final Long offset;
  private final String schema;
  private final String operation;
  private final String wfMetaData;
  private final String traceId;
  private final String traceState;
  private final String traceParent;
  private final String spanId;
  private final String baggage;
  private final String domainId;
  private final String userId;
  private final String sessionId;

  /**
   * Chained accessors make these setters return this object, so retry and limit can be set in one
   * expression.
   */
  @Setter
  private int retry;

  /**
   * With the default limit of 1, isLastTry becomes true once retry reaches 2.
   */
  @Setter
  private int retryLimit = 1;

  /**
   * Each header field is decoded once here. The whole headers object is also kept and later passed
   * on as a user context property.
   */
  public static EventContext ofRecord(
      String schema,
      String operation,
      ConsumerRecord<String, String> record
  ) {
    Headers headers = record.headers();

    String userId = getHeaderValue(KafkaHeader.USER_ID, headers);
    String sessionId = getHeaderValue(KafkaHeader.SESSION_ID, headers);
    String domainId = getHeaderValue(KafkaHeader.DOMAIN_ID, headers);
    String traceId = getHeaderValue(KafkaHeader.TRACE_ID, headers);
    String traceState = getHeaderValue(KafkaHeader.TRACE_STATE, headers);
    String traceParent = getHeaderValue(KafkaHeader.TRACE_PARENT, headers);
    String spanId = getHeaderValue(KafkaHeader.SPAN_ID, headers);
    String baggage = getHeaderValue(KafkaHeader.BAGGAGE, headers);
    String wfMetaData = getHeaderValue(KafkaHeader.META_DATA, headers);

    return new EventContext(
        record.key(),
        record.value(),
        record.headers(),
        record.topic(),
        record.partition(),
        record.offset(),
        schema,
        operation,
        wfMetaData,
        traceId,
        traceState,
        traceParent,
        spanId,
        baggage,
        domainId,
        userId,
        sessionId
    );
  }

  /**
   * Returns the value of the first header whose key matches, decoded as UTF-8. Returns null when
   * headers is null or no header has that key.
   */
  public static String getHeaderValue(String key, Headers headers) {
    if (headers == null) return null;
    for(Header header : headers) {
      if (key.equals(header.key())) {
        return new String(header.value(), StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  public TopicPartition getTopicPartition() {
    return new TopicPartition(topic, partition);
  }

  public UserContext asUserContext() {
    return asContextBuilder()
        .build();
  }

  /**
   * The comparison is strictly greater: with retryLimit 1, retry 0 and 1 give false and retry 2
   * gives true.
   */
  public boolean isLastTry() {
    return retry > retryLimit;
  }

  /**
   * Returns the builder rather than a finished context so callers can add values before build. The
   * retry property is always true, while the last-try flag is evaluated at the moment of this
   * call.
   */
  public UserContextImpl.Builder asContextBuilder() {
    return UserContextImpl.builder()
        .setUserId(getUserId())
        .setSessionId(getSessionId())
        .setDomainId(getDomainId())
        .setTraceId(getTraceId())
        .setTraceState(getTraceState())
        .setTraceParent(getTraceParent())
        .setSpanId(getSpanId())
        .setBaggage(getBaggage())
        .setWFMeta(getWfMetaData())
        .setProperty(KafkaContextProperty.PROPERTY_HEADERS, getHeaders())
        .setProperty(KafkaContextProperty.PROPERTY_RETRY, true)
        .setProperty(KafkaContextProperty.PROPERTY_LAST_TRY, isLastTry())
        .setProperty("_operation_started", getCreated())
        .setProperty("_operation_origin", "kafka");
  }

  /**
   * Shows only the record position and trace id, leaving out the key, the payload and the headers.
   */
  @Override
  public String toString() {
    return "[Topic=" + topic + ", Offset=" + offset + ", Partition=" + partition + ", TraceID=" + traceId + "]";
  }
}
