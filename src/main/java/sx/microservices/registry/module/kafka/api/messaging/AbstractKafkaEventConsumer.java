/*
 * Runs one Kafka consumer on a background thread and hands each record to handle as an
 * EventContext, whose schema and operation come from the topic name. The constructor starts run on
 * a single-thread executor when the consumer has subscriptions. The loop commits each handled
 * record on its own. On an exception it seeks back to the failed record and sleeps, with a growing
 * delay, until the shared retryCounter passes retryLimit. It then gives up, counts the failure and
 * sends a failure event, unless the cause is a RegistryException. shutdown stops the loop first
 * and closes the consumer only afterwards.
 */
package sx.microservices.registry.module.kafka.api.messaging;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micronaut.core.annotation.NonNull;

import jakarta.annotation.PreDestroy;

import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import org.apache.avro.Schema;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.FencedInstanceIdException;
import org.apache.kafka.common.errors.InterruptException;

import sx.microservices.framework.error.OperationException;
import sx.microservices.framework.error.OperationTimeoutException;
import sx.microservices.framework.service.DocumentMapper;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.registry.handlers.error.RegistryException;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.module.kafka.api.EventConsumer;
import sx.microservices.registry.module.kafka.api.EventProducer;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.config.context.KafkaConsumerContext;
import sx.microservices.registry.module.kafka.api.model.EventContext;
import sx.microservices.registry.module.kafka.api.model.EventResult;
import sx.microservices.registry.module.kafka.api.model.dto.Event;

public abstract class AbstractKafkaEventConsumer extends KafkaAgent implements EventConsumer {

    protected static final String METRIC_CONSUMER_PREFIX = "registry_kafka_consumer_";
    protected static final String METRIC_OPERATION = METRIC_CONSUMER_PREFIX + "operation_execution";
    protected static final String METRIC_DOCUMENTS = METRIC_CONSUMER_PREFIX + "documents_processed";
    /**
     * These are the status tag values used with METRIC_OPERATION; "success" and "fail" are written
     * inline where they are used.
     */
    protected static final String STATUS_RETRY = "retry";
    protected static final String STATUS_TIMEOUT = "timeout";
    protected static final String STATUS_REJECTED = "reject";

    /**
     * The whole poll loop runs on this one thread, so the consumer is used from one thread only
     * until shutdown closes it.
     */
    private final ExecutorService consumerExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so that the flag set by shutdown on another thread is seen by the loop's next
     * check.
     */
    private volatile boolean isClosed;

    protected RegistryKafkaConsumerProperties config;
    /**
     * This is a Duration despite its name and is passed as is to poll.
     */
    protected final Duration pollTimeoutInMillis;
    /**
     * The same bound is used for waiting on the failure-topic send, for each of the two executor
     * waits in shutdown, and for closing the consumer.
     */
    protected final long timeoutInMillis;
    protected final int retryLimit;
    protected final boolean printStackTrace;
    protected final EventProducer producer;
    protected final Consumer<String, String> consumer;
    protected final DocumentMapper mapper;
    protected final SchemaManager schemaManager;
    protected final MeterRegistry meterRegistry;

    /**
     * Defers building the consumer to the context's factory, which is given the group prefix and
     * the topics.
     */
    protected AbstractKafkaEventConsumer(@NonNull String kafkaGroupPrefix,
                                         @NonNull Collection<String> topics,
                                         @NonNull KafkaConsumerContext consumerContext) {
        this(() -> consumerContext.getConsumerFactory().getConsumer(kafkaGroupPrefix, topics),
                consumerContext);
    }

    /**
     * Every field is assigned before execute is called, so run reads settled values from its first
     * poll.
     */
    protected AbstractKafkaEventConsumer(@NonNull Supplier<Consumer<String, String>> consumerSupplier,
                                         @NonNull KafkaConsumerContext consumerContext) {
        meterRegistry = consumerContext.getRegistry();
        mapper = consumerContext.getMapper();
        producer = consumerContext.getProducer();
        consumer = consumerSupplier.get();
        schemaManager = consumerContext.getSchemaManager();
        pollTimeoutInMillis = consumerContext.getConfig().getPollTimeout();
        timeoutInMillis = consumerContext.getConfig().getTimeout().toMillis();
        printStackTrace = consumerContext.getConfig().isPrintStackTrace();
        retryLimit = consumerContext.getConfig().getRetryLimit();

        // With no subscribed topics run() never starts.
        if (!consumer.subscription().isEmpty()) {
            consumerExecutor.execute(this::run);
        } else {
            log.info("[KAFKA] Consumer have no topics configured");
        }
    }

    @Override
    @NonNull
    public String getOperation(@NonNull String eventId, @NonNull String topic) {
        // Takes the text after the last dot, for example "a.b.orders.create" gives "create". A
        // topic with no dot is returned whole.
        int lastDot = topic.lastIndexOf('.');
        return topic.substring(lastDot + 1);
    }

    @Override
    @NonNull
    public String getSchema(@NonNull String eventId, @NonNull String topic) {
        // Takes the segment between the last two dots: "a.b.orders.create" gives "orders", and
        // "orders.create" gives "orders" because the search before the dot returns -1. A topic
        // with no dot makes substring throw.
        int lastDot = topic.lastIndexOf('.');
        int preSchemaDot = topic.lastIndexOf('.', lastDot - 1);
        return topic.substring(preSchemaDot + 1, lastDot);
    }

    /**
     * retryCounter lives across records and polls. It is put into each EventContext so the handler
     * sees the attempt number. It returns to 0 after a record is handled or given up.
     */
    public void run() {
        int retryCounter = 0;
        while (!Thread.currentThread().isInterrupted() && !isClosed) {
            try {
                ConsumerRecords<String, String> records = consumer.poll(pollTimeoutInMillis);
                // The partitions sought back to a failed record in this poll.
                Set<TopicPartition> retried = new HashSet<>();

                for (ConsumerRecord<String, String> record : records) {
                    if (retried.contains(new TopicPartition(record.topic(), record.partition()))) {
                        // The next poll brings it again, after the failed record of its partition.
                        continue;
                    }
                    // Set per record, so the time recorded for it is its own.
                    long started = System.currentTimeMillis();
                    log.debug("[KAFKA] Consumer received record from '{}' partition and '{}' offset",
                            record.partition(), record.offset());
                    // This call sits outside the inner try, so a failure while building the
                    // context is not retried. It leaves the batch through the outer catch, which
                    // logs it and polls again.
                    EventContext eventContext = getKafkaContext(record, retryCounter);
                    String operation = eventContext.getOperation();
                    if (log.isDebugEnabled()) {
                        log.debug("[KAFKA] Consumer received command '{}' for {}",
                                operation, eventContext);
                        log.debug("[KAFKA] Consumer received payload: {}", record.value());
                        log.debug("[KAFKA] Consumer received meta: {}", eventContext.getWfMetaData());
                    }
                    try {
                        EventResult eventResult = handle(eventContext);

                        // A normal return resets the counter even when the result is not a
                        // success; a rejected result is timed as "reject" and committed, not
                        // retried.
                        retryCounter = 0;
                        recordMetric(operation, eventResult, started, eventContext);
                        // Commits this record alone: the later records of the batch are not handled yet.
                        consumer.commitAsync(Map.of(eventContext.getTopicPartition(),
                                new OffsetAndMetadata(eventContext.getOffset() + 1)), (r, exception) -> {
                            if (exception == null) {
                                log.debug("[KAFKA] Consumer async committed {}", r.keySet());
                            } else {
                                log.error("[KAFKA] Consumer error async committing {} due to: {}",
                                        eventContext.getTopicPartition(), exception.getMessage());
                            }
                        });
                    } catch (FencedInstanceIdException e) {
                        // Fatal: a consumer of the same group.instance.id took this one's place, so
                        // the loop ends and the record is left to that consumer.
                        log.warn(e.getMessage());
                        throw e;
                    } catch (Exception e) {
                        // Unwraps a CompletionException so that the timeout checks in the retry
                        // and failure paths see the real cause, such as an
                        // OperationTimeoutException from a future.
                        Throwable cause = e instanceof CompletionException ? e.getCause() : e;
                        if (printStackTrace) {
                            log.error(cause.getMessage(), cause);
                        }
                        // The record is given up only once the counter exceeds the limit. With
                        // retryLimit 3, a record that keeps failing is handled at counter 0, 1, 2,
                        // 3 and 4 (five calls), and the failure path runs at 4.
                        if (retryCounter > retryLimit) {
                            retryCounter = handleEventFailure(cause, retryCounter, eventContext);
                        } else {
                            retryCounter = handleEventRetry(cause, retryCounter, eventContext);
                            // The next poll starts at the failed record and brings the later
                            // records of its partition again, in their order; those of the other
                            // partitions of this poll go on.
                            retried.add(eventContext.getTopicPartition());
                        }
                    }
                }
            } catch (InterruptException | FencedInstanceIdException e) {
                // Kafka throws InterruptException from poll once shutdownNow interrupts this
                // thread, and a rethrown FencedInstanceIdException also lands here. Both end run
                // without closing the consumer, which is left to shutdown.
                log.info("[KAFKA] Consumer shutting...");
                return;
            } catch (Exception e) {
                // Any other error is only logged, and the loop polls again.
                log.error(e.getMessage(), e);
            }
        }
        log.info("[KAFKA] Consumer shutting...");
    }

    /**
     * Returns 0 so that the next record starts a fresh count. The Java, Kafka and operation
     * timeout types are all tagged "timeout", and everything else is tagged "fail".
     */
    private int handleEventFailure(Throwable cause, int currentRetryCounter, EventContext eventContext) {
        String operation = eventContext.getOperation();
        log.error("[KAFKA] Consumer retry limit '{}' EXCEEDED for {} due to: {}",
                currentRetryCounter, eventContext, cause.getMessage());
        String statusTag = cause instanceof OperationTimeoutException
                || cause instanceof TimeoutException
                || cause instanceof org.apache.kafka.common.errors.TimeoutException ? STATUS_TIMEOUT : "fail";
        Tags tags = Tags.of(
                "schema", eventContext.getSchema(),
                "operation", operation,
                "status", statusTag
        );
        meterRegistry.counter(METRIC_OPERATION, tags).increment();
        // RegistryException failures are not forwarded to the failure topic
        if (!(cause instanceof RegistryException)) {
            try {
                // handleFailedOperation turns any send error into an OperationException or
                // OperationTimeoutException, which the catch below logs.
                handleFailedOperation(eventContext, cause);
            } catch (Exception e) {
                // The record is given up all the same, so the batch goes on and the counter is reset.
                log.error("[KAFKA] Consumer failed to report the failure of {} due to: {}",
                        eventContext, e.getMessage());
            }
        }
        return 0;
    }

    private int handleEventRetry(Throwable cause, int currentRetryCounter, EventContext eventContext) {
        String operation = eventContext.getOperation();
        // A plain failure adds 1. An OperationTimeoutException adds 6 in all, so timeouts reach
        // the limit sooner: starting from 0, a timeout leaves the counter at 6.
        int retryCounter = currentRetryCounter + 1;
        if (cause instanceof OperationTimeoutException) {
            retryCounter += 5;
        }
        Tags tags = Tags.of(
                "schema", eventContext.getSchema(),
                "operation", operation,
                "status", STATUS_RETRY
        );
        meterRegistry.counter(METRIC_OPERATION, tags).increment();
        // rewind to the failed record so it is polled again
        consumer.seek(eventContext.getTopicPartition(), eventContext.getOffset());
        // The delay grows 100 ms per count: the first plain retry waits 1100 ms and the first
        // timeout retry waits 1600 ms.
        int millisToAwait = 1000 + (retryCounter * 100);
        log.warn("[KAFKA] Consumer retry '{}' initiated with '{}' millis delay due to error '{}' for {}",
                retryCounter, millisToAwait, cause.getMessage(), eventContext);
        try {
            // The sleep blocks the polling thread, so no partition of this consumer is served
            // while it lasts.
            Thread.sleep(millisToAwait);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the while condition in run ends the loop.
            Thread.currentThread().interrupt();
        }
        return retryCounter;
    }

    /**
     * Builds a failed Event carrying the record's data and the error message. It sends that event,
     * with the record's headers and user context, to the topic chosen by getFailureTopic, and
     * blocks up to timeoutInMillis for the send. With no topic it only logs. A timeout becomes an
     * OperationTimeoutException and any other error an OperationException.
     */
    protected void handleFailedOperation(EventContext eventContext, Throwable exception) {
        try {
            Event event = new Event()
                    .setOrigin("kafka")
                    .setData(eventContext.getData())
                    .setMessage(exception.getMessage())
                    .setSuccess(false);
            UserContext context = eventContext.asUserContext();
            Optional<String> failureTopic = getFailureTopic(eventContext, exception);
            if (failureTopic.isPresent()) {
                log.debug("[KAFKA] Preparing fail event to topic '{}' for {}", failureTopic, context);
                producer.send(failureTopic.get(), event, eventContext.getHeaders(), context)
                        .get(timeoutInMillis, TimeUnit.MILLISECONDS);
            } else {
                log.debug("[KAFKA] Fail topic is empty for {}", context);
            }
        } catch (TimeoutException ex) {
            throw new OperationTimeoutException(ex.getMessage());
        } catch (Exception ex) {
            throw new OperationException(ex.getMessage());
        }
    }

    /**
     * took counts from the start of this record in run, so it includes context building and
     * handling. On success the documents counter grows by getProcessed and the time is recorded
     * with status "success"; otherwise the time is recorded with status "reject".
     */
    protected void recordMetric(String operation, @NonNull EventResult eventResult, long started, @NonNull EventContext context) {
        String schema = context.getSchema();
        long took = System.currentTimeMillis() - started;
        if (eventResult.isSuccess()) {
            log.info("[KAFKA] Consumer finished '{}' in '{}' millis for '{}' for {}",
                    operation, took, schema, context);
            Tags tagsProcessed = Tags.of(
                    "schema", schema,
                    "operation", operation
            );
            meterRegistry.counter(METRIC_DOCUMENTS, tagsProcessed).increment(eventResult.getProcessed());
            Tags tagsOperation = Tags.of(
                    "schema", schema,
                    "operation", operation,
                    "status", "success"
            );
            meterRegistry.timer(METRIC_OPERATION, tagsOperation)
                    .record(took, TimeUnit.MILLISECONDS);
        } else {
            log.warn("[KAFKA] Consumer rejected '{}' in '{}' millis for '{}' for {}",
                    operation, took, schema, context);
            Tags tagsOperation = Tags.of(
                    "schema", schema,
                    "operation", operation,
                    "status", STATUS_REJECTED
            );
            meterRegistry.timer(METRIC_OPERATION, tagsOperation)
                    .record(took, TimeUnit.MILLISECONDS);
        }
    }

    @NonNull
    protected EventContext getKafkaContext(ConsumerRecord<String, String> record, int retry) {
        String schemaFromTopic = getSchema(record.key(), record.topic());
        String operation = getOperation(record.key(), record.topic());
        String schema = schemaManager.getSchema(schemaFromTopic)
                .map(Schema::getName).orElse(schemaFromTopic);

        return EventContext.ofRecord(schema, operation, record)
                .setRetry(retry)
                .setRetryLimit(retryLimit);
    }

    @PreDestroy
    public void shutdown() {
        try {
            // Set first so the poll loop stops at its next check; the consumer is closed on this
            // thread once the loop has ended, as KafkaConsumer takes one thread at a time. A loop
            // still busy after the timeout is interrupted and awaited again.
            isClosed = true;
            consumerExecutor.shutdown();
            consumerExecutor.awaitTermination(timeoutInMillis, TimeUnit.MILLISECONDS);
            // shutdownNow interrupts the loop thread, which makes a blocked poll throw
            // InterruptException or wakes the retry sleep.
            consumerExecutor.shutdownNow();
            consumerExecutor.awaitTermination(timeoutInMillis, TimeUnit.MILLISECONDS);
            consumer.close(Duration.ofMillis(timeoutInMillis));
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            // Runs again here because the exception path above can skip the shutdown calls;
            // calling shutdown again on an executor already shut down has no effect.
            consumerExecutor.shutdown();
        }
    }

}
