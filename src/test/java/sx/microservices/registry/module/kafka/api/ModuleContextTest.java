package sx.microservices.registry.module.kafka.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.micronaut.context.ApplicationContext;

import java.util.Map;

import org.junit.jupiter.api.Test;

import sx.microservices.registry.handlers.security.impl.UserContextImpl;
import sx.microservices.registry.module.kafka.api.messaging.StubProducer;

class ModuleContextTest {

    @Test
    void defaultSettingsGiveTopicNamesAndTheStubProducer() {
        try (ApplicationContext context = ApplicationContext.run(Map.of(
                "micronaut.application.name", "my-registry",
                "registry.kafka.tenant-prefix", "t1."))) {
            assertEquals("t1.my.registry.person.create", context.getBean(TopicManager.class).getTopic("Person", "CREATE"));
            EventProducer producer = context.getBean(EventProducer.class);
            assertInstanceOf(StubProducer.class, producer);
            assertEquals("1", producer.send(null, null, UserContextImpl.builder().build()).join().getKey());
        }
    }
}
