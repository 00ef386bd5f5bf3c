/*
 * Runs the example application against Kafka and checks that a service's own consumer bean is
 * started and receives records from its topic. A setting switches that bean on. The test sends a
 * JSON payload and waits until AuditConsumer has recorded it. It then checks the group id the live
 * consumer joined. That id carries the tenant prefix, the application name with its hyphen shown
 * as a dot, and the lower-cased consumer prefix.
 */
package sx.microservices.registry.module.kafka.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.await;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.send;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.settings;

import io.micronaut.context.ApplicationContext;
import io.micronaut.context.annotation.Requires;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import sx.microservices.registry.example.ExampleApplication;
import sx.microservices.registry.module.kafka.api.config.context.KafkaConsumerContext;
import sx.microservices.registry.module.kafka.api.messaging.AbstractKafkaEventConsumer;
import sx.microservices.registry.module.kafka.api.model.EventContext;
import sx.microservices.registry.module.kafka.api.model.EventResult;

class EventConsumerConfiguratorTest {

    @Test
    void setupStartsTheCustomConsumersThatReceiveTheirRecords() {
        // The test.audit-consumer setting satisfies the @Requires on AuditConsumer, so the bean
        // exists only where it is set.
        try (ApplicationContext context = ApplicationContext.run(settings("custom-test",
                "registry.kafka.tenant-group-prefix", "t1-", "test.audit-consumer", true))) {
            ExampleApplication.configure(context);
            // Exactly one active registration shows the condition held and a single consumer was
            // made.
            assertEquals(1, context.getActiveBeanRegistrations(AuditConsumer.class).size());
            AuditConsumer audit = context.getBean(AuditConsumer.class);

            send("custom.test.audit.log", "{\"who\":\"ada\"}");

            await(() -> audit.received.contains("{\"who\":\"ada\"}"));
            // "t1-" plus "custom.test" plus "-audit-consumer", the same layout that
            // KafkaConsumerFactoryTest checks.
            assertEquals("t1-custom.test-audit-consumer", audit.groupId);
            // Stops the consumer before the try block closes the context.
            audit.shutdown();
        }
    }

    /**
     * A caller's consumer, as a registry service would write one.
     */
    @Singleton
    @Requires(property = "test.audit-consumer")
    static class AuditConsumer extends AbstractKafkaEventConsumer {

        /**
         * handle adds records while the test thread reads inside await. The copy-on-write list and
         * the volatile groupId let those writes be seen.
         */
        private final List<String> received = new CopyOnWriteArrayList<>();
        private volatile String groupId;

        AuditConsumer(final KafkaConsumerContext context) {
            super("Audit", List.of("custom.test.audit.log"), context);
        }

        @Override
        public EventResult handle(final EventContext eventContext) {
            groupId = consumer.groupMetadata().groupId();
            received.add(eventContext.getData());
            return EventResult.success();
        }

        @Override
        public Optional<String> getFailureTopic(final EventContext eventContext, final Throwable exception) {
            // Names no failure topic for any record.
            return Optional.empty();
        }
    }
}
