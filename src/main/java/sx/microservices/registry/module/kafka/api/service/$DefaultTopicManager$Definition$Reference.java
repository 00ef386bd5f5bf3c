package sx.microservices.registry.module.kafka.api.service;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * Bean definition reference for {@link DefaultTopicManager}.
 */
@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $DefaultTopicManager$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
    /**
     * The annotation metadata of the bean.
     */
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Singleton",Collections.EMPTY_MAP),(Map) AnnotationUtil.mapOf("javax.inject.Scope",Collections.EMPTY_MAP),(Map) AnnotationUtil.mapOf("javax.inject.Scope",Collections.EMPTY_MAP),(Map) AnnotationUtil.mapOf("javax.inject.Singleton",Collections.EMPTY_MAP),(Map) AnnotationUtil.mapOf("javax.inject.Scope",AnnotationUtil.internListOf("javax.inject.Singleton")),false,true);

    public $DefaultTopicManager$Definition$Reference() {
        super("sx.microservices.registry.module.kafka.api.service.DefaultTopicManager", "sx.microservices.registry.module.kafka.api.service.$DefaultTopicManager$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

    /**
     * @return The loaded bean definition.
     */
    public BeanDefinition load() {
        return new $DefaultTopicManager$Definition();
    }

    /**
     * @return The type of the definition.
     */
    public Class getBeanDefinitionType() {
        return $DefaultTopicManager$Definition.class;
    }

    /**
     * @return The bean type.
     */
    public Class getBeanType() {
        return DefaultTopicManager.class;
    }
}
