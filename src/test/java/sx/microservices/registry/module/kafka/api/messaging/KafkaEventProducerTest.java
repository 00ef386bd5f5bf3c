/*
 * Starts one context for the whole class against the local broker, with the consumer off;
 * PER_CLASS lets BeforeAll and AfterAll be instance methods that share it. Tests send through
 * EventProducer and read the records back with read. They check the payload, key and header order,
 * the order in which a key is chosen, and the failed metas returned for a blank topic, an empty
 * payload and a topic name the broker rejects.
 */
package sx.microservices.registry.module.kafka.api.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.read;
import static sx.microservices.registry.module.kafka.api.KafkaTestSupport.settings;

import io.micronaut.context.ApplicationContext;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;
import sx.microservices.registry.module.kafka.api.EventProducer;
import sx.microservices.registry.module.kafka.api.model.EventMeta;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class KafkaEventProducerTest {

    private ApplicationContext context;
    private EventProducer producer;

    @BeforeAll
    void start() {
        context = ApplicationContext.run(settings("producer-test", "registry.kafka.consumer.enabled", false));
        producer = context.getBean(EventProducer.class);
    }

    @AfterAll
    void stop() {
        context.close();
    }

    @Test
    void sendWritesThePayloadWithTheContextHeadersThenThePropagatedOnes() {
        assertInstanceOf(KafkaEventProducer.class, producer);
        UserContext user = UserContextImpl.builder().setUserId("u1").setTraceId("t1").build();
        // The incoming headers carry tenant twice and a userId that clashes with the one in the
        // user context.
        RecordHeaders incoming = new RecordHeaders(List.of(header("tenant", "acme"), header("userId", "intruder"),
                header("tenant", "second")));

        // The five-argument form passes headers and a key, while the three-argument form passes
        // neither.
        EventMeta text = producer.send("producer.test.out", "plain text", incoming, "k1", user).join();
        EventMeta object = producer.send("producer.test.out", Map.of("n", 1), user).join();

        assertTrue(text.isSuccess());
        // Matches on the offset from the meta, since the topic keeps records from earlier runs.
        ConsumerRecord<String, String> record = read("producer.test.out", r -> r.offset() == text.getOffset());
        assertEquals("plain text", record.value());
        assertEquals("k1", record.key());
        // The context headers come first and then the propagated ones. The incoming userId is
        // dropped because the context supplies one, and only the first tenant is kept.
        assertEquals(List.of("userId=u1", "traceId=t1", "tenant=acme"),
                StreamSupport.stream(record.headers().spliterator(), false)
                        .map(h -> h.key() + "=" + new String(h.value(), StandardCharsets.UTF_8)).toList());
        // A payload that is not a String is expected to be written as JSON.
        assertEquals("{\"n\":1}", read("producer.test.out", r -> r.offset() == object.getOffset()).value());
        // With no key given, the trace id becomes the key.
        assertEquals("t1", object.getKey());
    }

    @Test
    void keyIsTheGivenOneElseTraceIdElseDomainIdElseNew() {
        UserContext both = UserContextImpl.builder().setTraceId("trace").setDomainId("domain").build();
        UserContext domain = UserContextImpl.builder().setDomainId("domain").build();
        UserContext none = UserContextImpl.builder().build();

        // A key is chosen in this order: the given key, then the trace id, then the domain id.
        assertEquals("given", producer.send("producer.test.keys", "x", null, "given", both).join().getKey());
        assertEquals("trace", producer.send("producer.test.keys", "x", both).join().getKey());
        assertEquals("domain", producer.send("producer.test.keys", "x", domain).join().getKey());
        String first = producer.send("producer.test.keys", "x", none).join().getKey();
        // With none of these, each send gets a new key, so two sends differ.
        assertFalse(first.equals(producer.send("producer.test.keys", "x", none).join().getKey()));
    }

    @Test
    void missingTopicOrPayloadAndFailedSendsAnswerFailedMetas() {
        UserContext user = UserContextImpl.builder().setDomainId("d1").build();

        // An empty topic string counts as no topic, and both null and an empty list count as no
        // payload.
        assertEquals("Topic is not specified", producer.send("", "x", user).join().getMessage());
        assertEquals("Payload is not specified", producer.send("producer.test.keys", null, user).join().getMessage());
        assertEquals("Payload is not specified", producer.send("producer.test.keys", List.of(), user).join().getMessage());
        // Kafka topic names allow only letters, digits, '.', '_' and '-', so the space and '!'
        // make this send fail. The meta still carries the key taken from the domain id, and it has
        // no offset.
        EventMeta failed = producer.send("bad topic!", "x", user).join();
        assertTrue(failed.isFailed());
        assertEquals("d1", failed.getKey());
        assertEquals(null, failed.getOffset());
    }

    private static RecordHeader header(final String key, final String value) {
        // Encoded as UTF-8 to match the decoding in the header check.
        return new RecordHeader(key, value.getBytes(StandardCharsets.UTF_8));
    }
}
