package sx.microservices.registry.module.kafka.api.messaging;

import io.micronaut.aop.Around;
import io.micronaut.aop.Introduction;
import io.micronaut.configuration.kafka.annotation.KafkaClient;
import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.context.annotation.Requires;
import io.micronaut.context.condition.TrueCondition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.util.ArrayUtils;
import io.micronaut.inject.AdvisedBeanType;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.retry.annotation.DefaultRetryPredicate;
import io.micronaut.retry.annotation.Recoverable;
import io.micronaut.retry.annotation.Retryable;

import java.util.Collections;
import java.util.Map;

@Generated(
    service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $KafkaEventProducer$Definition$Intercepted$Definition$Reference extends AbstractInitializableBeanDefinitionReference implements AdvisedBeanType {

    public static final AnnotationMetadata $ANNOTATION_METADATA;

    static {
        DefaultAnnotationMetadata.registerAnnotationDefaults(requiresClassValue(), AnnotationUtil.mapOf(new Object[] { "beans", ArrayUtils.EMPTY_OBJECT_ARRAY, "classes", ArrayUtils.EMPTY_OBJECT_ARRAY, "condition", trueConditionClassValue(), "entities", ArrayUtils.EMPTY_OBJECT_ARRAY, "env", ArrayUtils.EMPTY_OBJECT_ARRAY, "missing", ArrayUtils.EMPTY_OBJECT_ARRAY, "missingBeans", ArrayUtils.EMPTY_OBJECT_ARRAY, "missingClasses", ArrayUtils.EMPTY_OBJECT_ARRAY, "missingConfigurations", ArrayUtils.EMPTY_OBJECT_ARRAY, "notEnv", ArrayUtils.EMPTY_OBJECT_ARRAY, "notOs", ArrayUtils.EMPTY_OBJECT_ARRAY, "os", ArrayUtils.EMPTY_OBJECT_ARRAY, "resources", ArrayUtils.EMPTY_OBJECT_ARRAY, "sdk", "MICRONAUT" }));
        DefaultAnnotationMetadata.registerAnnotationDefaults(retryableClassValue(), AnnotationUtil.mapOf("attempts", "3", "capturedException", runtimeExceptionClassValue(), "delay", "1s", "excludes", ArrayUtils.EMPTY_OBJECT_ARRAY, "includes", ArrayUtils.EMPTY_OBJECT_ARRAY, "multiplier", "1.0", "predicate", defaultRetryPredicateClassValue(), "value", ArrayUtils.EMPTY_OBJECT_ARRAY));
        DefaultAnnotationMetadata.registerAnnotationDefaults(aroundClassValue(), AnnotationUtil.mapOf("cacheableLazyTarget", Boolean.valueOf(false), "hotswap", Boolean.valueOf(false), "lazy", Boolean.valueOf(false), "proxyTarget", Boolean.valueOf(false), "proxyTargetMode", "ERROR"));
        DefaultAnnotationMetadata.registerAnnotationDefaults(kafkaClientClassValue(), AnnotationUtil.mapOf("acks", Integer.valueOf(Integer.MIN_VALUE), "batch", Boolean.valueOf(false), "properties", ArrayUtils.EMPTY_OBJECT_ARRAY, "timestamp", Boolean.valueOf(false)));
        DefaultAnnotationMetadata.registerAnnotationDefaults(introductionClassValue(), AnnotationUtil.mapOf("interfaces", ArrayUtils.EMPTY_OBJECT_ARRAY));
        DefaultAnnotationMetadata.registerAnnotationType(recoverableClassValue());
        DefaultAnnotationMetadata.registerRepeatableAnnotations((Map) AnnotationUtil.mapOf("io.micronaut.aop.InterceptorBinding", "io.micronaut.aop.InterceptorBindingDefinitions"));

        Map defaultValues;
        $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("io.micronaut.context.annotation.Requirements",
                AnnotationUtil.mapOf("value",
                new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires",
                AnnotationUtil.mapOf("defaultValue", "false", "property", "registry.kafka.producer.enabled", "value", "true"),
                defaultValues = AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Requires"))}),
                "javax.inject.Singleton", Collections.EMPTY_MAP),
                (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
                (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
                (Map) AnnotationUtil.mapOf("io.micronaut.context.annotation.Requirements",
                AnnotationUtil.mapOf("value",
                new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires",
                AnnotationUtil.mapOf("defaultValue", "false", "property", "registry.kafka.producer.enabled", "value", "true"),
                defaultValues)}), "javax.inject.Singleton", Collections.EMPTY_MAP),
                (Map) AnnotationUtil.mapOf("javax.inject.Scope",
                AnnotationUtil.internListOf(new Object[]{"javax.inject.Singleton"})), false, true);
    }

    static AnnotationClassValue requiresClassValue() {
        try {
            return new AnnotationClassValue(Requires.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.context.annotation.Requires");
        }
    }

    static AnnotationClassValue trueConditionClassValue() {
        try {
            return new AnnotationClassValue(TrueCondition.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.context.condition.TrueCondition");
        }
    }

    static AnnotationClassValue retryableClassValue() {
        try {
            return new AnnotationClassValue(Retryable.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.retry.annotation.Retryable");
        }
    }

    static AnnotationClassValue runtimeExceptionClassValue() {
        try {
            return new AnnotationClassValue(RuntimeException.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("java.lang.RuntimeException");
        }
    }

    static AnnotationClassValue defaultRetryPredicateClassValue() {
        try {
            return new AnnotationClassValue(DefaultRetryPredicate.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.retry.annotation.DefaultRetryPredicate");
        }
    }

    static AnnotationClassValue aroundClassValue() {
        try {
            return new AnnotationClassValue(Around.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.aop.Around");
        }
    }

    static AnnotationClassValue kafkaClientClassValue() {
        try {
            return new AnnotationClassValue(KafkaClient.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.configuration.kafka.annotation.KafkaClient");
        }
    }

    static AnnotationClassValue introductionClassValue() {
        try {
            return new AnnotationClassValue(Introduction.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.aop.Introduction");
        }
    }

    static AnnotationClassValue recoverableClassValue() {
        try {
            return new AnnotationClassValue(Recoverable.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.retry.annotation.Recoverable");
        }
    }

    public $KafkaEventProducer$Definition$Intercepted$Definition$Reference() {
        super("sx.microservices.registry.module.kafka.api.messaging.$KafkaEventProducer$Definition$Intercepted", "sx.microservices.registry.module.kafka.api.messaging.$KafkaEventProducer$Definition$Intercepted$Definition", $ANNOTATION_METADATA, false, false, true, false, true, false, false, false);
    }

    public BeanDefinition load() {
        return new $KafkaEventProducer$Definition$Intercepted$Definition();
    }

    public Class getBeanDefinitionType() {
        return $KafkaEventProducer$Definition$Intercepted$Definition.class;
    }

    public Class getBeanType() {
        return $KafkaEventProducer$Definition$Intercepted.class;
    }

    public Class getInterceptedType() {
        return KafkaEventProducer.class;
    }

}
