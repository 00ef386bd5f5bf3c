/*
 * Starts Micronaut contexts from in-memory maps to check the module's wiring. The first test
 * expects default settings to build topic names from the tenant prefix, application name, schema
 * and operation, and to resolve EventProducer to StubProducer. The second expects nested keys to
 * reach the validation, events and consumer override configuration classes. Each context is closed
 * by try-with-resources.
 */
package sx.microservices.registry.module.kafka.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micronaut.context.ApplicationContext;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.selector.SchemaDefaultSelector;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaEventsProperties;
import sx.microservices.registry.module.kafka.api.config.RegistryValidationAvroKafkaProperties;
import sx.microservices.registry.module.kafka.api.messaging.StubProducer;

class ModuleContextTest {

    /**
     * Used only as the logger argument of the support() calls.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ModuleContextTest.class);

    @Test
    void defaultSettingsGiveTopicNamesAndTheStubProducer() {
        try (ApplicationContext context = ApplicationContext.run(Map.of(
                "micronaut.application.name", "my-registry",
                "registry.kafka.tenant-prefix", "t1."))) {
            // Worked example: the prefix "t1.", then "my-registry" with its hyphen turned into a
            // dot, then "Person" and "CREATE" in lower case, gives "t1.my.registry.person.create".
            assertEquals("t1.my.registry.person.create", context.getBean(TopicManager.class).getTopic("Person", "CREATE"));
            EventProducer producer = context.getBean(EventProducer.class);
            assertInstanceOf(StubProducer.class, producer);
            // The stub is expected to answer with key "1" even for a null topic and payload, and
            // join blocks until its future completes.
            assertEquals("1", producer.send(null, null, UserContextImpl.builder().build()).join().getKey());
        }
    }

    @Test
    void settingsBindThroughTheHandWrittenDefinitions() {
        try (ApplicationContext context = ApplicationContext.run(Map.of(
                "registry.validation.avro.kafka.create.enabled", false,
                "registry.validation.avro.kafka.update.enabled", true,
                "registry.kafka.events.enabled", true,
                "registry.kafka.events.schemas.enabled-by-default", true,
                "registry.kafka.events.schemas.exclude", "Secret",
                "registry.kafka.consumer.override-operation.delete.only", "Person"))) {
            RegistryValidationAvroKafkaProperties validation = context.getBean(RegistryValidationAvroKafkaProperties.class);
            assertFalse(validation.isCreateEnabled());
            // Save is not set in the map but is expected to be enabled, so an unset flag defaults
            // to true.
            assertTrue(validation.isSaveEnabled());
            assertTrue(validation.isUpdateEnabled());
            RegistryKafkaEventsProperties events = context.getBean(RegistryKafkaEventsProperties.class);
            assertTrue(events.isEnabled());
            // Person appears in no list, so enabled-by-default decides for it, while Secret is
            // named in the exclude list.
            assertTrue(events.getSchemas().support("Person", LOG));
            assertFalse(events.getSchemas().support("Secret", LOG));
            SchemaDefaultSelector delete = context.getBean(RegistryKafkaConsumerProperties.class)
                    .getOverrideOperationConfig().getDelete();
            // With an "only" list, just the names it holds are supported, so Person passes and
            // Account does not.
            assertTrue(delete.support("Person", LOG));
            assertFalse(delete.support("Account", LOG));
        }
    }
}
