/*
 * Tests the handler that turns storage operations into event messages. The first test runs a full
 * context against the local broker, saves one document through the storage registry and reads the
 * resulting "saved" event back from Kafka to check its JSON fields. The second builds the handler
 * by hand, with a producer lambda that stores each event under its topic and a topic function that
 * joins schema and operation with a dot, and checks which failed operations get reported and with
 * what data.
 */
package sx.microservices.registry.module.kafka.api.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.read;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;
import io.micronaut.context.ApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteOperation;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaEventsProperties;
import sx.microservices.registry.module.kafka.api.model.EventMeta;
import sx.microservices.registry.module.kafka.api.model.dto.Event;

class StorageModificationKafkaEventHandlerTest {

    @Test
    void storageOperationSendsItsEvent() throws Exception {
        try (ApplicationContext context = ApplicationContext.run(settings("events-test",
                "registry.kafka.consumer.enabled", false))) {
            Document document = new Document();
            document.setId("e1");
            document.setField("name", "Eve");
            // The test expects the "_operation_origin" property to become the event's "origin"
            // field.
            UserContext user = UserContextImpl.builder().setProperty("_operation_origin", "rest").build();

            // join waits only for the save itself. The event may be written later, and read's wait
            // covers that.
            context.getBean(StorageRegistry.class).findOrThrow("Person").save(List.of(document), user).join();

            // The topic is the application name "events-test" with its hyphen turned into a dot,
            // then the schema in lower case, then "saved". Matching on the id skips events that
            // earlier runs left in the topic.
            String value = read("events.test.person.saved", r -> r.value().contains("\"e1\"")).value();
            JsonNode event = context.getBean(ObjectMapper.class).readTree(value);
            assertTrue(event.get("success").asBoolean());
            assertEquals("rest", event.get("origin").asText());
            assertEquals("e1", event.get("documentIds").get(0).asText());
            // The modified time that save set on the document must reach the event unchanged.
            assertEquals(document.getModified(), event.get("modified").asLong());
            assertEquals("Eve", event.get("data").get(0).get("name").asText());
        }
    }

    @Test
    void failedOperationIsReportedWithItsInputAndErrorUnlessARetryIsExpected() {
        // Keyed by topic, so each topic keeps only its latest event, and every topic is used once
        // here.
        Map<String, Event> sent = new HashMap<>();
        StorageModificationKafkaEventHandler handler = new StorageModificationKafkaEventHandler(
                new RegistryKafkaEventsProperties(),
                (topic, data, headers, key, user) -> {
                    sent.put(topic, (Event) data);
                    return CompletableFuture.completedFuture(EventMeta.success("sent"));
                },
                (schema, operation) -> schema + "." + operation,
                new SimpleMeterRegistry());
        Document document = new Document();
        document.setId("c1");

        CreateOperation<Document> retried = new CreateOperation<>("Person", List.of(document), kafkaTry(false));
        retried.fail(new IllegalStateException("down"));
        handler.handle(retried).join();
        // When a retry is expected and this is not the last try, nothing is sent.
        assertTrue(sent.isEmpty());

        CreateOperation<Document> lastTry = new CreateOperation<>("Person", List.of(document), kafkaTry(true));
        lastTry.fail(new IllegalStateException("down"));
        handler.handle(lastTry).join();
        // On the last try the failure is reported with the exception message and the documents of
        // the operation.
        Event created = sent.get("Person.created");
        assertFalse(created.isSuccess());
        assertEquals("down", created.getMessage());
        assertEquals(List.of(document), created.getData());

        DeleteOperation delete = new DeleteOperation("Person", List.of("d1"), UserContextImpl.builder().build());
        // The cause arrives wrapped in a CompletionException, yet the test expects the message of
        // the inner exception, "gone". For a delete, the data is the list of ids.
        delete.fail(new CompletionException(new NotFoundException("gone")));
        handler.handle(delete).join();
        Event deleted = sent.get("Person.deleted");
        assertFalse(deleted.isSuccess());
        assertEquals("gone", deleted.getMessage());
        assertEquals(List.of("d1"), deleted.getData());
    }

    /**
     * These two context properties tell the handler whether another attempt will follow.
     */
    private static UserContext kafkaTry(final boolean last) {
        return UserContextImpl.builder()
                .setProperty("_kafka_is_retry_expected", true)
                .setProperty("_kafka_is_last_try", last)
                .build();
    }
}
