package sx.microservices.registry.module.kafka.api.messaging.factory;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public final class $KafkaConsumerFactory$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA;

  static {
    DefaultAnnotationMetadata.registerRepeatableAnnotations((Map) AnnotationUtil.mapOf("javax.validation.constraints.Positive","javax.validation.constraints.Positive$List"));
    $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Singleton",Collections.emptyMap()),(Map) AnnotationUtil.mapOf("javax.inject.Scope",Collections.emptyMap()),
        (Map) AnnotationUtil.mapOf("javax.inject.Scope",Collections.emptyMap()),(Map) AnnotationUtil.mapOf("javax.inject.Singleton",Collections.emptyMap()),(Map) AnnotationUtil.mapOf("javax.inject.Scope",
        AnnotationUtil.internListOf(new Object[] {"javax.inject.Singleton"})),false,true);
  }

  public $KafkaConsumerFactory$Definition$Reference() {
    super("sx.microservices.registry.module.kafka.api.messaging.factory.KafkaConsumerFactory", "sx.microservices.registry.module.kafka.api.messaging.factory.$KafkaConsumerFactory$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
  }

  @Override
  public BeanDefinition load() {
    return new $KafkaConsumerFactory$Definition();
  }

  @Override
  public Class getBeanDefinitionType() {
    return $KafkaConsumerFactory$Definition.class;
  }

  @Override
  public Class getBeanType() {
    return KafkaConsumerFactory.class;
  }
}
