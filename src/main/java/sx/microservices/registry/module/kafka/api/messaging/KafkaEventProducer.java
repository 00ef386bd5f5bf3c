/*
 * Publishes events to Kafka for the registry. send checks the topic and payload and picks a record
 * key. It then builds the record with merged headers on the io executor and blocks there for the
 * broker acknowledgement, using the string producer for String payloads and the object producer
 * for everything else. The acknowledgement is logged and turned into a success EventMeta on the
 * compute executor. Failures caught by the exceptionally stage come back as a failed EventMeta
 * that carries the chosen key, and each broker send increments a per-topic counter tagged with its
 * outcome.
 */
package sx.microservices.registry.module.kafka.api.messaging;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micronaut.configuration.kafka.annotation.KafkaClient;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;
import io.micronaut.retry.annotation.Retryable;

import jakarta.annotation.PreDestroy;
import jakarta.inject.Singleton;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.error.OperationException;
import sx.microservices.framework.service.DocumentMapper;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.module.kafka.api.EventProducer;
import sx.microservices.registry.module.kafka.api.model.EventMeta;

/**
 * The bean exists only when registry.kafka.producer.enabled is true; otherwise StubProducer is the
 * EventProducer.
 */
@Requires(property = "registry.kafka.producer.enabled", value = "true", defaultValue = "false")
@Singleton
public class KafkaEventProducer extends KafkaAgent implements EventProducer {

    private static final String PREFIX = "registry_kafka_producer_";
    private static final String METRIC_MESSAGE = PREFIX + "_message";
    private static final String STATUS_TIMEOUT = "timeout";
    private static final String TAG_TOPIC = "topic";

    private final Producer<String, Object> producer;
    private final Producer<String, String> stringProducer;
    private final DocumentMapper mapper;
    private final MeterRegistry registry;
    private final Executors executors;
    /**
     * Upper bound for waiting on one broker acknowledgement: 5000 ms, so each wait holds an io
     * thread for up to five seconds before it counts as a timeout.
     */
    private final long timeoutInMillis = Duration.ofMillis(5000).toMillis();

    /**
     * Both Kafka clients use acks ONE, so a send completes once the partition leader has written
     * the record, without waiting for replicas.
     */
    public KafkaEventProducer(
            @KafkaClient(value = "registry-api-object-producer", acks = KafkaClient.Acknowledge.ONE, timestamp = true) Producer<String, Object> producer,
            @KafkaClient(value = "registry-api-string-producer", acks = KafkaClient.Acknowledge.ONE, timestamp = true) Producer<String, String> stringProducer,
            MeterRegistry registry,
            DocumentMapper mapper,
            Executors executors) {
        this.mapper = mapper;
        this.registry = registry;
        this.executors = executors;
        this.producer = producer;
        this.stringProducer = stringProducer;
    }

    protected <K, V> RecordMetadata sendRecord(
            @NonNull Producer<K, V> producer,
            @NonNull ProducerRecord<K, V> record,
            @NonNull UserContext context) {
        // Callers only ever see the unchecked OperationException. Each outcome increments one
        // counter tagged with the topic and a status of success, timeout or fail. For example, a
        // successful send to topic 'orders' bumps the counter tagged topic=orders, status=success.
        try {
            RecordMetadata metadata = sendRecord(producer, record);
            registry.counter(METRIC_MESSAGE, Tags.of(TAG_TOPIC, record.topic(), "status", "success")).increment();
            return metadata;
        } catch (TimeoutException e) {
            registry.counter(METRIC_MESSAGE, Tags.of(TAG_TOPIC, record.topic(), "status", STATUS_TIMEOUT)).increment();
            log.error("[KAFKA] Producer send timeout for topic '{}' for {}", record.topic(), context);
            // Inside send this exception reaches the exceptionally stage wrapped in a
            // CompletionException, which is why that stage unwraps it.
            throw new OperationException("Kafka send event timeout for topic: {}", record.topic());
        } catch (Exception e) {
            registry.counter(METRIC_MESSAGE, Tags.of(TAG_TOPIC, record.topic(), "status", "fail")).increment();
            // Any other failure keeps only the original message, not the exception as cause.
            throw new OperationException(e.getMessage());
        }
    }

    @Retryable
    public <K, V> RecordMetadata sendRecord(
            @NonNull Producer<K, V> producer,
            @NonNull ProducerRecord<K, V> record)
            throws ExecutionException, InterruptedException, TimeoutException {
        // Blocks the calling thread until the broker acknowledges or timeoutInMillis passes; the
        // TimeoutException from get is what the context overload counts as a timeout.
        return producer.send(record).get(timeoutInMillis, TimeUnit.MILLISECONDS);
    }

    @NonNull
    @Override
    public CompletableFuture<EventMeta> send(
            String topic,
            Object data,
            @Nullable Headers headers,
            @Nullable String key,
            @NonNull UserContext context) {
        // failed meta should also contain correct key
        if (StringUtils.isEmpty(topic)) {
            // Rejected before any thread hop: the result is an already completed failed EventMeta,
            // built without the record key because the key is chosen only after these checks.
            log.warn("[KAFKA] Producer Topic is not specified for {}", context);
            return CompletableFuture.completedFuture(EventMeta.failed("Topic is not specified"));
        }
        // Null payloads and empty collections are not sent, but an empty String or an empty Map
        // (not a Collection) still goes through.
        if (data == null || (data instanceof Collection && ((Collection<?>) data).isEmpty())) {
            log.debug("[KAFKA] Producer No data to send to Topic '{}' is specified for {}", topic, context);
            return CompletableFuture.completedFuture(EventMeta.failed("Payload is not specified"));
        }
        // The key is fixed before the async stages, so the send, the success result, the log lines
        // and the failure result all use the same key.
        final String kafkaKey = getKafkaKey(key, context);
        return CompletableFuture
                .supplyAsync(() -> {
                    List<Header> recordHeaders = getMergedHeaders(headers, context);
                    // The partition is left null, so Kafka's partitioner chooses it from the key.
                    if (data instanceof String) {
                        @SuppressWarnings("ConstantConditions")
                        ProducerRecord<String, String> record = new ProducerRecord<>(topic, null, kafkaKey, (String) data, recordHeaders);
                        return sendRecord(stringProducer, record, context);
                    }
                    ProducerRecord<String, Object> record = new ProducerRecord<>(topic, null, kafkaKey, data, recordHeaders);
                    return sendRecord(producer, record, context);
                }, executors.io())
                .thenApplyAsync(meta -> {
                    // Logging and building the result run on the compute executor, so the io
                    // thread is free again as soon as the acknowledgement has arrived.
                    String origin = (String) context.getProperty("_operation_origin");
                    log.info("[KAFKA] Producer event sent of origin '{}' to Topic '{}' with Key '{}', Offset '{}', Partition '{}' for {}",
                            origin, topic, kafkaKey, meta.offset(), meta.partition(), context);
                    if (log.isDebugEnabled()) {
                        // The payload is logged as JSON when the mapper can render it, otherwise
                        // through toString, and only at debug level.
                        log.debug("[KAFKA] Producer event payload: {}", mapper.tryJson(data).orElse(data.toString()));
                    }
                    return EventMeta.success(kafkaKey, meta.offset(), meta.partition());
                }, executors.compute())
                .exceptionally(e -> {
                    // Failures from either earlier stage arrive wrapped in a CompletionException.
                    // Unwrapping gives, for example, the OperationException raised by sendRecord,
                    // whose message becomes the failure reason.
                    Throwable ex = (e instanceof CompletionException) ? e.getCause() : e;
                    log.warn("[KAFKA] Producer error sending to Topic '{}' with message '{}' for {}", topic, ex.getMessage(), context);
                    if (log.isDebugEnabled()) {
                        log.debug("[KAFKA] Producer error sending payload: {}", mapper.tryJson(data).orElse(data.toString()));
                    }
                    return EventMeta.failed(ex.getMessage(), kafkaKey);
                });
    }

    /**
     * Return key in the following order:
     * - spec string key
     * - trace id
     * - domain id
     * then generate new uuid if all values are empty
     */
    protected String getKafkaKey(@Nullable String key, @NonNull UserContext context) {
        // Example: key null, trace id 't-1' and domain id 'd-9' give 't-1'. With the key and trace
        // id both empty, the result is 'd-9'. With all three empty, every call returns a fresh
        // random UUID, so those events share no key.
        if (StringUtils.isNotEmpty(key)) {
            return key;
        } else if (StringUtils.isNotEmpty(context.getTraceId())) {
            return context.getTraceId();
        } else if (StringUtils.isNotEmpty(context.getDomainId())) {
            return context.getDomainId();
        }
        return UUID.randomUUID().toString();
    }

    @PreDestroy
    protected void cleanup() {
        // Both producers are closed when the singleton is destroyed.
        producer.close();
        stringProducer.close();
    }
}
