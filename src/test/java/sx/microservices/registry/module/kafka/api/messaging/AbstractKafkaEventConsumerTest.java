/*
 * Drives the poll loop of AbstractKafkaEventConsumer over a MockConsumer instead of a broker.
 * start puts records on partition 0 of "app.person.create" and builds a MockConsumer that serves
 * records again after every seek and logs every committed offset. It sets a config with retry
 * limit 1 and timeout 300 ms, a producer lambda that collects every reported failure, and a
 * subclass whose handle logs the time and offset of each attempt. The poll loop writes these lists
 * on its own thread while the test thread reads them, hence CopyOnWriteArrayList. JUnit makes a
 * new instance for each test, so every test starts with empty lists.
 */
package sx.microservices.registry.module.kafka.api.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.await;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.LongStream;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.MockConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.consumer.OffsetCommitCallback;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.apache.kafka.common.TopicPartition;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.OperationTimeoutException;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.registry.module.kafka.api.EventProducer;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerOverrideOperationProperties;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.config.context.KafkaConsumerContext;
import sx.microservices.registry.module.kafka.api.model.EventContext;
import sx.microservices.registry.module.kafka.api.model.EventMeta;
import sx.microservices.registry.module.kafka.api.model.EventResult;
import sx.microservices.registry.module.kafka.api.model.dto.Event;

/**
 * The retry rules of the poll loop, over a consumer that serves its records again from where it is sought back.
 */
class AbstractKafkaEventConsumerTest {

    /**
     * Tests read this meter per outcome through its schema, operation and status tags.
     */
    private static final String METRIC = "registry_kafka_consumer_operation_execution";

    private final TopicPartition partition = new TopicPartition("app.person.create", 0);
    // Its record comes in the same poll as those of partition, after them.
    private final TopicPartition other = new TopicPartition("app.person.create", 1);
    private final SimpleMeterRegistry meters = new SimpleMeterRegistry();
    private final List<Event> failures = new CopyOnWriteArrayList<>();
    private final List<Long> attempts = new CopyOnWriteArrayList<>();
    private final List<Long> handled = new CopyOnWriteArrayList<>();
    private final List<Long> commits = new CopyOnWriteArrayList<>();
    /**
     * When set, the producer answers with a failed future, as though the failure report could not
     * be delivered.
     */
    private RuntimeException reportError;
    /**
     * Added to partition 1 by start when a test sets it.
     */
    private ConsumerRecord<String, String> otherRecord;
    private MockConsumer<String, String> kafka;

    @Test
    void failedRecordIsRetriedAfterAGrowingDelayUntilTheLimitThenReported() {
        // The handler throws the same error on every attempt.
        AbstractKafkaEventConsumer consumer = start(new IllegalStateException("broken"));

        await(() -> failures.size() == 1);
        consumer.shutdown();
        // The gaps the test requires grow by 100 ms per retry: at least 1100 ms before the second
        // attempt and 1200 ms before the third. Two retries are counted before the single fail.
        assertEquals(3, attempts.size());
        assertTrue(attempts.get(1) - attempts.get(0) >= 1100);
        assertTrue(attempts.get(2) - attempts.get(1) >= 1200);
        assertEquals(2, meters.counter(METRIC, "schema", "person", "operation", "create", "status", "retry").count());
        assertEquals(1, meters.counter(METRIC, "schema", "person", "operation", "create", "status", "fail").count());
        assertFalse(failures.get(0).isSuccess());
        assertEquals("broken", failures.get(0).getMessage());
        // The reported data is the raw record value, "payload".
        assertEquals("payload", failures.get(0).getData());
    }

    @Test
    void timeoutCountsSixRetries() {
        AbstractKafkaEventConsumer consumer = start(new OperationTimeoutException("slow"));

        await(() -> failures.size() == 1);
        consumer.shutdown();
        // One timeout leaves only one retry, whose gap must reach 1600 ms. That is the gap the
        // steps above give at the sixth retry (1100, 1200, 1300, 1400, 1500, 1600).
        assertEquals(2, attempts.size());
        assertTrue(attempts.get(1) - attempts.get(0) >= 1600);
        assertEquals(1, meters.counter(METRIC, "schema", "person", "operation", "create", "status", "timeout").count());
    }

    @Test
    void failedRecordIsRetriedBeforeTheLaterRecordsOfItsPartitionAndEachSuccessCommitsItsOwnOffset() {
        List<Long> committedAtFailure = new CopyOnWriteArrayList<>();
        List<String> otherPartition = new CopyOnWriteArrayList<>();
        // Offset 7 matches the beginning offset that start gives partition 1, and the filter on
        // offsets below 7 later leaves it out of partition 0's sequence.
        otherRecord = new ConsumerRecord<>(other.topic(), 1, 7L, (String) null, "other");
        AbstractKafkaEventConsumer consumer = start(3, eventContext -> {
            if (eventContext.getTopicPartition().equals(other)) {
                otherPartition.add(eventContext.getData());
            } else if (handled.equals(List.of(0L, 1L))) {
                // At the failure, offset 0's success must already be committed, as the next offset
                // to read, which is 1.
                committedAtFailure.add(kafka.committed(partition).offset());
                throw new IllegalStateException("once");
            }
            return EventResult.success();
        });

        // Five attempts: 0, 1 (failing), 7 on the other partition, 1 again, then 2.
        await(() -> handled.size() >= 5);
        consumer.shutdown();
        // The failed offset 1 is retried before offset 2, and offset 0 is not handled again, even
        // though the seek re-serves records from the sought offset.
        assertEquals(List.of(0L, 1L, 1L, 2L), handled.stream().filter(offset -> offset < 7).toList());
        assertEquals(List.of(1L), committedAtFailure);
        // The other partition's record is handled once and is not served again by partition 0's
        // retry.
        assertEquals(List.of("other"), otherPartition);
    }

    @Test
    void failureThatCannotBeReportedLetsTheLaterRecordsOfItsPollGoOn() {
        // The failure report itself fails, so the event for offset 0 cannot be delivered.
        reportError = new IllegalStateException("broker down");
        AbstractKafkaEventConsumer consumer = start(2, eventContext -> {
            if (eventContext.getOffset() == 0) {
                throw new IllegalStateException("broken");
            }
            return EventResult.success();
        });

        // Offset 1 of the same poll is still handled, and the failure is counted once.
        await(() -> handled.contains(1L));
        consumer.shutdown();
        assertEquals(1, meters.counter(METRIC, "schema", "person", "operation", "create", "status", "fail").count());
    }

    @Test
    void shutdownClosesTheConsumerAfterTheRecordInHandIsDone() {
        // The handler sleeps for 10 s, so shutdown arrives while the record is still in hand.
        AbstractKafkaEventConsumer consumer = start(1, eventContext -> {
            try {
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                // As a storage call that takes a moment to give up once interrupted.
                long until = System.currentTimeMillis() + 200;
                while (System.currentTimeMillis() < until) {
                    // Busy-waits for 200 ms, and only after that is the interrupt flag set again,
                    // so the caller still sees the interrupt.
                    Thread.onSpinWait();
                }
                Thread.currentThread().interrupt();
            }
            return EventResult.success();
        });

        await(() -> handled.size() == 1);
        consumer.shutdown();
        // The consumer must be closed, and its last commit must be offset 1, the offset that
        // follows the one record handled.
        assertTrue(kafka.closed());
        assertEquals(List.of(1L), commits);
    }

    private AbstractKafkaEventConsumer start(final RuntimeException error) {
        return start(1, eventContext -> {
            throw error;
        });
    }

    private AbstractKafkaEventConsumer start(final int count, final Function<EventContext, EventResult> handle) {
        // Makes count records at offsets 0 to count - 1, with no key and the value "payload".
        List<ConsumerRecord<String, String>> records = LongStream.range(0, count)
                .mapToObj(offset -> new ConsumerRecord<>(partition.topic(), 0, offset, (String) null, "payload"))
                .toList();
        kafka = new MockConsumer<>(OffsetResetStrategy.EARLIEST) {
            @Override
            public synchronized void seek(final TopicPartition sought, final long offset) {
                super.seek(sought, offset);
                records.stream().filter(record -> record.offset() >= offset).forEach(this::addRecord);
            }

            @Override
            public synchronized void commitAsync(final Map<TopicPartition, OffsetAndMetadata> offsets,
                                                 final OffsetCommitCallback callback) {
                super.commitAsync(offsets, callback);
                // Logs each offset as handed to commitAsync, in order.
                offsets.values().forEach(offset -> commits.add(offset.offset()));
            }
        };
        kafka.subscribe(List.of(partition.topic()));
        // The rebalance assigns both partitions of the subscribed topic, which lets poll return
        // their records.
        kafka.rebalance(List.of(partition, other));
        // The EARLIEST reset uses these beginning offsets to place the positions: 0 on partition 0
        // and 7 on partition 1.
        kafka.updateBeginningOffsets(Map.of(partition, 0L, other, 7L));
        // Records are added after the rebalance, because MockConsumer refuses records for
        // partitions it has not been assigned.
        records.forEach(kafka::addRecord);
        if (otherRecord != null) {
            kafka.addRecord(otherRecord);
        }
        RegistryKafkaConsumerProperties config =
                new RegistryKafkaConsumerProperties(new RegistryKafkaConsumerOverrideOperationProperties());
        config.setRetryLimit(1);
        config.setTimeout(Duration.ofMillis(300));
        EventProducer producer = (topic, data, headers, key, user) -> {
            failures.add((Event) data);
            // Every report is collected, even when its send then fails.
            return reportError == null ? CompletableFuture.completedFuture(EventMeta.success("sent"))
                    : CompletableFuture.failedFuture(reportError);
        };
        KafkaConsumerContext context =
                new KafkaConsumerContext(config, null, null, producer, meters, new SchemaManager(null), null);
        // The supplier returns the shared mock, so tests can inspect the same instance the loop
        // polls.
        return new AbstractKafkaEventConsumer(() -> kafka, context) {
            @Override
            public EventResult handle(final EventContext eventContext) {
                // Time and offset are logged before the test's handler runs, so throwing attempts
                // are counted too.
                attempts.add(System.currentTimeMillis());
                handled.add(eventContext.getOffset());
                return handle.apply(eventContext);
            }

            @Override
            public Optional<String> getFailureTopic(final EventContext eventContext, final Throwable exception) {
                // Always names a failure topic, which the producer lambda ignores.
                return Optional.of("app.person.failed");
            }
        };
    }
}
