/*
 * Gives the Kafka tests a broker address, a settings map for starting a Micronaut context with
 * this module's producer, consumer and events switched on, and three blocking helpers. send writes
 * one string record and waits for the broker to acknowledge it. read scans partition 0 of a topic
 * from its start until a predicate matches. await polls any condition. read and await share the
 * same 30-second limit and fail the test when it runs out, and send and read each open and close
 * their own Kafka client, so no client outlives a call.
 */
package sx.microservices.registry.module.kafka.api;

import static org.junit.jupiter.api.Assertions.fail;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Settings and Kafka access of the tests that need the broker on localhost ({@code KAFKA_PORT}, default 9092).
 */
public final class KafkaTestSupport {

    /**
     * Only the port comes from the environment, and the host is always localhost; with KAFKA_PORT
     * unset the address is "localhost:9092". It is computed once, when the class loads.
     */
    public static final String BOOTSTRAP = "localhost:" + Optional.ofNullable(System.getenv("KAFKA_PORT")).orElse("9092");
    /**
     * Deadline in milliseconds shared by read and await.
     */
    private static final long WAIT_MILLIS = 30_000;

    private KafkaTestSupport() {
    }

    /**
     * Producer, consumer and events on for every schema in src/test/resources/schemas, plus the given key-value pairs.
     */
    public static Map<String, Object> settings(final String application, final Object... more) {
        // Map.of gives an immutable map of at most ten pairs, so it is copied into a HashMap that
        // the extra pairs can add to or override. With "earliest", a consumer that has no
        // committed offset starts at the beginning of a topic, so it still sees commands written
        // before it joined.
        Map<String, Object> settings = new HashMap<>(Map.of(
                "micronaut.application.name", application,
                "kafka.bootstrap.servers", BOOTSTRAP,
                "registry.schema.folder", "src/test/resources/schemas",
                "registry.kafka.producer.enabled", true,
                "registry.kafka.consumer.enabled", true,
                "registry.kafka.consumer.schemas.enabled-by-default", true,
                "registry.kafka.consumer.properties.auto.offset.reset", "earliest",
                "registry.kafka.events.enabled", true,
                "registry.kafka.events.schemas.enabled-by-default", true));
        // The extra arguments are read as key, value, key, value, and later pairs replace the
        // defaults, so settings("x", "registry.kafka.consumer.enabled", false) turns the consumer
        // off. A key that is not a String throws ClassCastException, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < more.length; i += 2) {
            settings.put((String) more[i], more[i + 1]);
        }
        return settings;
    }

    public static void send(final String topic, final String value) {
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", BOOTSTRAP), new StringSerializer(), new StringSerializer())) {
            // get() blocks until the broker acknowledges the keyless record, so the record is
            // readable once send returns.
            producer.send(new ProducerRecord<>(topic, value)).get();
        } catch (Exception e) {
            // Every failure, including ExecutionException and InterruptedException, is rethrown
            // unchecked so tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first record of the topic's partition 0 that matches, waiting for it.
     */
    public static ConsumerRecord<String, String> read(final String topic,
                                                      final Predicate<ConsumerRecord<String, String>> match) {
        // Only partition 0 is read, so records on any other partition are never matched.
        TopicPartition partition = new TopicPartition(topic, 0);
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(
                Map.of("bootstrap.servers", BOOTSTRAP), new StringDeserializer(), new StringDeserializer())) {
            // assign joins no consumer group, so the client needs no group id and never waits for
            // a rebalance. Seeking to the beginning lets it find records written before the call.
            consumer.assign(List.of(partition));
            consumer.seekToBeginning(List.of(partition));
            // Records that fail the predicate are skipped, and the topic may hold records from
            // earlier runs, so callers match on content or on an offset.
            long until = System.currentTimeMillis() + WAIT_MILLIS;
            while (System.currentTimeMillis() < until) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                    if (match.test(record)) {
                        return record;
                    }
                }
            }
        }
        // fail always throws, and its generic return only gives the method a value of its declared
        // type.
        return fail("No matching record on " + topic);
    }

    /**
     * The condition is tested before any sleep, so one that is already true returns at once. After
     * that it is tested every 100 ms.
     */
    public static void await(final BooleanSupplier condition) {
        long until = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a false result, so the condition gets one last
            // test before the failure.
            if (System.currentTimeMillis() > until) {
                fail("Condition not met in time");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before failing, so code further up can still see
                // it.
                Thread.currentThread().interrupt();
                fail(e);
            }
        }
    }
}
