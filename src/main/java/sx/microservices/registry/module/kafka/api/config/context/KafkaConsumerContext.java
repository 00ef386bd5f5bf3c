/*
 * Holds the seven shared dependencies a Kafka consumer needs: consumer settings, consumer factory,
 * document mapper, event producer, meter registry, schema manager and executors. It is a
 * singleton, so every consumer that injects it shares the same instances; the bean definition
 * resolves each constructor argument from the context in declared order. Lombok's @Getter
 * generates the read accessors; the fields are final and there are no setters.
 */
package sx.microservices.registry.module.kafka.api.config.context;

import io.micrometer.core.instrument.MeterRegistry;

import jakarta.inject.Singleton;

import lombok.Getter;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.service.DocumentMapper;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.registry.module.kafka.api.EventProducer;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.messaging.factory.KafkaConsumerFactory;

@Singleton
@Getter
public class KafkaConsumerContext {

    private final RegistryKafkaConsumerProperties config;

    private final KafkaConsumerFactory consumerFactory;

    private final DocumentMapper mapper;

    private final EventProducer producer;

    private final MeterRegistry registry;

    private final SchemaManager schemaManager;

    private final Executors executors;


    /**
     * Stores the references as given, with no null checks.
     */
    public KafkaConsumerContext(final RegistryKafkaConsumerProperties config,
                                final KafkaConsumerFactory consumerFactory,
                                final DocumentMapper mapper,
                                final EventProducer producer,
                                final MeterRegistry registry,
                                final SchemaManager schemaManager,
                                final Executors executors) {
        this.config = config;
        this.consumerFactory = consumerFactory;
        this.mapper = mapper;
        this.producer = producer;
        this.registry = registry;
        this.schemaManager = schemaManager;
        this.executors = executors;
    }

}
