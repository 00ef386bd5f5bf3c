package sx.microservices.registry.module.kafka.api.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.await;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.MockConsumer;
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
 * The retry rules of the poll loop, over a consumer that serves one record again each time it is sought back.
 */
class AbstractKafkaEventConsumerTest {

    private static final String METRIC = "registry_kafka_consumer_operation_execution";

    private final TopicPartition partition = new TopicPartition("app.person.create", 0);
    private final ConsumerRecord<String, String> record = new ConsumerRecord<>(partition.topic(), 0, 0, null, "payload");
    private final SimpleMeterRegistry meters = new SimpleMeterRegistry();
    private final List<Event> failures = new CopyOnWriteArrayList<>();
    private final List<Long> attempts = new CopyOnWriteArrayList<>();

    @Test
    void failedRecordIsRetriedAfterAGrowingDelayUntilTheLimitThenReported() {
        AbstractKafkaEventConsumer consumer = start(new IllegalStateException("broken"));

        await(() -> failures.size() == 1);
        consumer.shutdown();
        assertEquals(3, attempts.size());
        assertTrue(attempts.get(1) - attempts.get(0) >= 1100);
        assertTrue(attempts.get(2) - attempts.get(1) >= 1200);
        assertEquals(2, meters.counter(METRIC, "schema", "person", "operation", "create", "status", "retry").count());
        assertEquals(1, meters.counter(METRIC, "schema", "person", "operation", "create", "status", "fail").count());
        assertFalse(failures.get(0).isSuccess());
        assertEquals("broken", failures.get(0).getMessage());
        assertEquals("payload", failures.get(0).getData());
    }

    @Test
    void timeoutCountsSixRetries() {
        AbstractKafkaEventConsumer consumer = start(new OperationTimeoutException("slow"));

        await(() -> failures.size() == 1);
        consumer.shutdown();
        assertEquals(2, attempts.size());
        assertTrue(attempts.get(1) - attempts.get(0) >= 1600);
        assertEquals(1, meters.counter(METRIC, "schema", "person", "operation", "create", "status", "timeout").count());
    }

    private AbstractKafkaEventConsumer start(final RuntimeException error) {
        MockConsumer<String, String> kafka = new MockConsumer<>(OffsetResetStrategy.EARLIEST) {
            @Override
            public synchronized void seek(final TopicPartition sought, final long offset) {
                super.seek(sought, offset);
                addRecord(record);
            }
        };
        kafka.subscribe(List.of(partition.topic()));
        kafka.rebalance(List.of(partition));
        kafka.updateBeginningOffsets(Map.of(partition, 0L));
        kafka.addRecord(record);
        RegistryKafkaConsumerProperties config =
                new RegistryKafkaConsumerProperties(new RegistryKafkaConsumerOverrideOperationProperties());
        config.setRetryLimit(1);
        EventProducer producer = (topic, data, headers, key, user) -> {
            failures.add((Event) data);
            return CompletableFuture.completedFuture(EventMeta.success("sent"));
        };
        KafkaConsumerContext context =
                new KafkaConsumerContext(config, null, null, producer, meters, new SchemaManager(null), null);
        return new AbstractKafkaEventConsumer(() -> kafka, context) {
            @Override
            public EventResult handle(final EventContext eventContext) {
                attempts.add(System.currentTimeMillis());
                throw error;
            }

            @Override
            public Optional<String> getFailureTopic(final EventContext eventContext, final Throwable exception) {
                return Optional.of("app.person.failed");
            }
        };
    }
}
