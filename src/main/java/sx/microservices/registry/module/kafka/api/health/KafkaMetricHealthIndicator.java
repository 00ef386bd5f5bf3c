/*
 * Replaces the stock Kafka health indicator with one that returns the same health results and also
 * counts each DOWN result in the Micrometer counter registry_infrastructure_fail, tagged
 * infra=kafka. The parent class still does the broker check. getResult only observes what the
 * parent emits, so the health output itself is unchanged.
 */
package sx.microservices.registry.module.kafka.api.health;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micronaut.configuration.kafka.config.KafkaDefaultConfiguration;
import io.micronaut.configuration.kafka.health.KafkaHealthIndicator;
import io.micronaut.context.annotation.Replaces;
import io.micronaut.health.HealthStatus;
import io.micronaut.management.endpoint.annotation.Endpoint;
import io.micronaut.management.health.indicator.HealthResult;

import org.apache.kafka.clients.admin.AdminClient;

import reactor.core.publisher.Flux;

@Replaces(KafkaHealthIndicator.class)
@Endpoint
public class KafkaMetricHealthIndicator extends KafkaHealthIndicator {

    public static final String METRIC_INFRA_FAIL = "registry_infrastructure_fail";
    private static final String TAG_INFRA = "infra";
    private static final String INFRA_KAFKA = "kafka";

    private final MeterRegistry registry;

    public KafkaMetricHealthIndicator(AdminClient adminClient,
                                      KafkaDefaultConfiguration defaultConfiguration,
                                      MeterRegistry registry) {
        super(adminClient, defaultConfiguration);
        this.registry = registry;
    }

    @Override
    public Flux<HealthResult> getResult() {
        // doOnNext runs once for each emitted result, and only when the flux is subscribed, so the
        // counter grows by one for each health check that reports DOWN, not once per outage.
        return super.getResult().doOnNext(r -> {
            if (HealthStatus.DOWN.equals(r.getStatus())) {
                registry.counter(METRIC_INFRA_FAIL, Tags.of(TAG_INFRA, INFRA_KAFKA))
                        .increment();
            }
        });
    }
}
