/*
 * Checks how KafkaConsumerFactory names consumer groups and builds the properties a consumer gets.
 * The first test calls getGroupId directly. The second starts a Micronaut context with Kafka and
 * registry settings and layers caller properties on top through getConsumerProperties. Together
 * the assertions fix the order of precedence: general Kafka settings pass through and
 * max.poll.records is forced to 1. Registry consumer properties are added, caller properties
 * override them, and the factory's group id replaces any group.id the caller gives.
 */
package sx.microservices.registry.module.kafka.api.messaging.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.micronaut.configuration.kafka.config.AbstractKafkaConsumerConfiguration;
import io.micronaut.context.ApplicationContext;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaProperties;

class KafkaConsumerFactoryTest {

    @Test
    void groupIdJoinsTenantPrefixServiceAndLowerCasedPrefix() {
        // All three constructor arguments are null, so this test expects getGroupId to use nothing
        // but its own parameters.
        KafkaConsumerFactory factory = new KafkaConsumerFactory(null, null, null);

        // Traced: tenant prefix "t1-", then service "registry", then "Audit" lower-cased to
        // "audit", then "-consumer".
        assertEquals("t1-registry-audit-consumer", factory.getGroupId("registry", "Audit", "t1-"));
        // A null consumer prefix and an empty tenant prefix drop both parts and leave no stray
        // hyphen.
        assertEquals("registry-consumer", factory.getGroupId("registry", null, ""));
    }

    @Test
    void laterSettingsWinAndTheGroupIdIsAlwaysTheFactorys() {
        try (ApplicationContext context = ApplicationContext.run(Map.of(
                "micronaut.application.name", "my-app",
                "kafka.session.timeout.ms", "7000",
                "kafka.max.poll.records", "5",
                "registry.kafka.consumer.properties.auto.offset.reset", "earliest",
                "registry.kafka.consumer.properties.client.rack", "r1"))) {
            Properties custom = new Properties();
            custom.put("client.rack", "r2");
            custom.put("group.id", "mine");

            Properties properties = context.getBean(KafkaConsumerFactory.class).getConsumerProperties("Audit", custom,
                    context.getBean(RegistryKafkaProperties.class), context.getBean(RegistryKafkaConsumerProperties.class),
                    context.getBean(AbstractKafkaConsumerConfiguration.class));

            assertEquals("7000", properties.get("session.timeout.ms"));
            // The context sets kafka.max.poll.records to 5, yet the result is "1".
            assertEquals("1", properties.get("max.poll.records"));
            assertEquals("earliest", properties.get("auto.offset.reset"));
            // The caller's r2 beats the r1 from registry.kafka.consumer.properties.
            assertEquals("r2", properties.get("client.rack"));
            // The caller's "mine" is replaced. The application name my-app appears as my.app, and
            // no tenant prefix is configured here.
            assertEquals("my.app-audit-consumer", properties.get("group.id"));
        }
    }
}
