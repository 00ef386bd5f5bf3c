/*
 * Runs a full context with producer, consumer and events on against the local broker, lets only
 * account deletes take the override, and applies ExampleApplication's setup after start. Commands
 * go in as raw strings on "commands.test.<schema>.<operation>" topics. Tests then wait for stored
 * documents, meter counts or result events on the matching past-tense topics. The context, its
 * meters and its stored documents are shared by all tests, so each test uses its own ids and
 * checks counts by status.
 */
package sx.microservices.registry.module.kafka.api.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.await;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.read;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.send;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.micrometer.core.instrument.MeterRegistry;
import io.micronaut.context.ApplicationContext;

import java.util.List;

import org.apache.avro.Schema;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseContext;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.registry.example.ExampleApplication;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;
import sx.microservices.registry.module.kafka.api.service.StorageModificationKafkaEventConsumerConfigurator;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class StorageModificationKafkaEventConsumerTest {

    private ApplicationContext context;
    private StorageRegistry storages;
    private MeterRegistry meters;

    @BeforeAll
    void start() {
        context = ApplicationContext.run(settings("commands-test",
                "registry.kafka.consumer.override-operation.delete.only", "account"));
        ExampleApplication.configure(context);
        storages = context.getBean(StorageRegistry.class);
        meters = context.getBean(MeterRegistry.class);
    }

    @AfterAll
    void stop() {
        context.close();
    }

    @Test
    void createCommandStoresTheDocumentsAndSendsTheCreatedEvent() throws Exception {
        send("commands.test.person.create", "[{\"id\":\"p1\",\"name\":\"Ada\"}]");

        // await polls storage until the command has been applied, before the event is looked for.
        await(() -> storages.findOrThrow("Person").find("p1").isPresent());
        // Matching on the id skips events that earlier runs left in the topic.
        JsonNode event = json(read("commands.test.person.created", r -> r.value().contains("\"p1\"")).value());
        assertTrue(event.get("success").asBoolean());
        assertEquals("p1", event.get("documentIds").get(0).asText());
        assertEquals("Ada", storages.findOrThrow("Person").find("p1").orElseThrow().getFields().get("name"));
    }

    @Test
    void deleteCommandHidesOrDeletesAsTheOverrideSelects() {
        // Creates the documents through storage and waits with join, so they exist before the
        // delete commands arrive.
        storages.findOrThrow("Person").create(List.of(document("d1")), UserContextImpl.builder().build()).join();
        storages.findOrThrow("Account").create(List.of(document("d2")), UserContextImpl.builder().build()).join();

        send("commands.test.person.delete", "{\"ids\":[\"d1\"]}");
        send("commands.test.account.delete", "{\"ids\":[\"d2\"]}");

        // These counts come from the documents-processed meter with status success, which
        // storedEvents reads.
        await(() -> storedEvents("Person", "deleteHide") == 1 && storedEvents("Account", "delete") == 1);
        assertEquals(0, storedEvents("Person", "delete"));
    }

    @Test
    void emptyPayloadOrDocumentListIsRejected() {
        // An empty string and an empty JSON array are both expected to be rejected, not retried.
        send("commands.test.person.save", "");
        send("commands.test.person.create", "[]");

        // For statuses other than retry, consumed reads a timer's count, so these rejections are
        // timed executions.
        await(() -> consumed("save", "reject") == 1 && consumed("create", "reject") == 1);
        assertEquals(0, consumed("save", "success"));
        assertEquals(0, consumed("create", "retry"));
    }

    @Test
    void businessErrorsRejectTheCommandAndSendAFailureEvent() throws Exception {
        send("commands.test.person.update", "[{\"id\":\"unknown\",\"name\":\"X\"}]");
        send("commands.test.person.unlink", "not json");

        JsonNode notFound = json(read("commands.test.person.updated", r -> r.value().contains("unknown")).value());
        assertFalse(notFound.get("success").asBoolean());
        // The failure event carries the raw command text as a JSON string, not as parsed
        // documents.
        assertEquals("[{\"id\":\"unknown\",\"name\":\"X\"}]", notFound.get("data").asText());
        assertTrue(notFound.get("message").asText().contains("unknown"));
        // A payload that is not JSON still yields a failure event, on "unlinked".
        JsonNode badJson = json(read("commands.test.person.unlinked", r -> r.value().contains("not json")).value());
        assertFalse(badJson.get("success").asBoolean());
        await(() -> consumed("update", "reject") == 1 && consumed("unlink", "reject") == 1);
        assertEquals(0, consumed("unlink", "retry"));
    }

    @Test
    void aSchemaConfiguredAgainAfterItsDiscardConsumesItsCommands() throws Exception {
        StorageModificationKafkaEventConsumerConfigurator configurator =
                context.getBean(StorageModificationKafkaEventConsumerConfigurator.class);
        ConfiguratorPhaseContext phase = context.getBean(ConfiguratorPhaseContext.class);
        Schema person = context.getBean(SchemaManager.class).getSchema("Person").orElseThrow();

        send("commands.test.person.create", "[{\"id\":\"before\",\"name\":\"Grace\"}]");
        // Proves the Person consumer is live before it is discarded.
        await(() -> storages.findOrThrow("Person").find("before").isPresent());
        // The consumer waits in its poll, as between commands, when it is discarded.
        Thread.sleep(1_000);
        configurator.discard(person);
        // As the host configures a schema, at once, while the discarded consumer is still shutting down.
        phase.setSchema(person);
        try {
            configurator.configure(person);
        } finally {
            phase.setSchema(null);
        }
        // The discarded consumer polls no more after one poll (500 ms).
        Thread.sleep(1_000);
        send("commands.test.person.create", "[{\"id\":\"again\",\"name\":\"Grace\"}]");
        // The document appears only if the consumer configured again picked up the command.
        await(() -> storages.findOrThrow("Person").find("again").isPresent());
    }

    private double storedEvents(final String schema, final String operation) {
        // Counts the documents that the events for this schema and operation processed with status
        // success.
        return meters.counter("registry_kafka_event_documents_processed",
                "schema", schema, "operation", operation, "status", "success").count();
    }

    private double consumed(final String operation, final String status) {
        // Retries are read from a counter and every other status from a timer, and both are tagged
        // with schema Person.
        return "retry".equals(status)
                ? meters.counter("registry_kafka_consumer_operation_execution",
                        "schema", "Person", "operation", operation, "status", status).count()
                : meters.timer("registry_kafka_consumer_operation_execution",
                        "schema", "Person", "operation", operation, "status", status).count();
    }

    private JsonNode json(final String value) throws Exception {
        return context.getBean(ObjectMapper.class).readTree(value);
    }

    private static Document document(final String id) {
        // A document with an id and no fields, enough for the delete tests.
        Document document = new Document();
        document.setId(id);
        return document;
    }
}
