/*
 * Binds registry.kafka.consumer settings: poll and overall timeouts, a retry limit, a stack-trace
 * flag, raw Kafka client properties and a schema selector. It extends EnableSelector and passes
 * false to it. The override-operation settings arrive as a separate bean through the constructor,
 * so both prefixes are bound before this object is used.
 */
package sx.microservices.registry.module.kafka.api.config;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;
import io.micronaut.context.annotation.Property;
import io.micronaut.core.convert.format.MapFormat;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import javax.validation.constraints.Positive;

import sx.microservices.framework.config.selector.EnableSelector;
import sx.microservices.framework.config.selector.SchemaDefaultSelector;

/**
 * Кафка консьюмер настройки
 */
@ConfigurationProperties("registry.kafka.consumer")
public class RegistryKafkaConsumerProperties extends EnableSelector {
    /**
     * The poll wait defaults to 500 ms and the overall timeout to 15000 ms (15 s). Both are
     * Durations, so Micronaut also accepts strings such as 2s.
     */
    private Duration pollTimeout = Duration.ofMillis(500);
    private Duration timeout = Duration.ofMillis(15000);

    @Positive
    private int retryLimit = 41;
    /**
     * A primitive boolean that stays false unless it is set.
     */
    private boolean printStackTrace;
    /**
     * Absolute key reads the whole registry.kafka.consumer.properties subtree as a map with the
     * dotted Kafka keys kept whole; unset leaves an immutable empty map.
     */
    @Property(name = "registry.kafka.consumer.properties")
    @MapFormat(transformation = MapFormat.MapTransformation.FLAT)
    private Map<String, String> properties = Collections.emptyMap();

    /**
     * The builder fills this final selector in place from keys under
     * registry.kafka.consumer.schemas, starting from an instance built with false.
     */
    @ConfigurationBuilder("schemas")
    private final SchemaDefaultSelector schemas = new SchemaDefaultSelector(false);
    /**
     * Injected by Micronaut through the constructor, so its
     * registry.kafka.consumer.override-operation values are already bound when this bean is built.
     */
    private final RegistryKafkaConsumerOverrideOperationProperties overrideOperationConfig;

    public RegistryKafkaConsumerProperties(final RegistryKafkaConsumerOverrideOperationProperties overrideOperationConfig) {
        super(false);
        this.overrideOperationConfig = overrideOperationConfig;
    }

    public Duration getPollTimeout() {
        return pollTimeout;
    }

    public Duration getTimeout() {
        return timeout;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public boolean isPrintStackTrace() {
        return printStackTrace;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public SchemaDefaultSelector getSchemas() {
        return schemas;
    }

    public RegistryKafkaConsumerOverrideOperationProperties getOverrideOperationConfig() {
        return overrideOperationConfig;
    }

    public void setPollTimeout(final Duration pollTimeout) {
        this.pollTimeout = pollTimeout;
    }

    public void setTimeout(final Duration timeout) {
        this.timeout = timeout;
    }

    public void setRetryLimit(final int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void setPrintStackTrace(final boolean printStackTrace) {
        this.printStackTrace = printStackTrace;
    }

    /**
     * Replaces the whole map, including the immutable empty default.
     */
    public void setProperties(final Map<String, String> properties) {
        this.properties = properties;
    }
}
