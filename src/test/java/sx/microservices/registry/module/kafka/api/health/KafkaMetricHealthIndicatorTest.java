/*
 * Runs a context pointed at localhost:1, where no broker is expected to listen. It checks that the
 * Kafka health indicator bean is the metric-counting subclass, that it reports DOWN, and that the
 * infrastructure failure counter tagged infra=kafka rises by exactly one.
 */
package sx.microservices.registry.module.kafka.api.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.micrometer.core.instrument.MeterRegistry;
import io.micronaut.configuration.kafka.health.KafkaHealthIndicator;
import io.micronaut.context.ApplicationContext;
import io.micronaut.health.HealthStatus;

import java.util.Map;

import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;

class KafkaMetricHealthIndicatorTest {

    @Test
    void downResultAddsOneToTheInfrastructureFailures() {
        try (ApplicationContext context = ApplicationContext.run(Map.of("kafka.bootstrap.servers", "localhost:1"))) {
            KafkaHealthIndicator indicator = context.getBean(KafkaHealthIndicator.class);
            assertInstanceOf(KafkaMetricHealthIndicator.class, indicator);

            // blockFirst waits for the first result that the publisher emits.
            assertEquals(HealthStatus.DOWN, Flux.from(indicator.getResult()).blockFirst().getStatus());

            // counter() returns the meter that already exists under this name and these tags, so
            // the count includes the indicator's increment.
            assertEquals(1, context.getBean(MeterRegistry.class)
                    .counter(KafkaMetricHealthIndicator.METRIC_INFRA_FAIL, "infra", "kafka").count());
        }
    }
}
