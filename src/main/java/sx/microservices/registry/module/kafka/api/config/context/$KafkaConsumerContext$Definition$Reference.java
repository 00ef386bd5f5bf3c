package sx.microservices.registry.module.kafka.api.config.context;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
@SuppressWarnings({"synthetic-access", "unchecked"})
public final class $KafkaConsumerContext$Definition$Reference extends AbstractInitializableBeanDefinitionReference  {


    public static final AnnotationMetadata $ANNOTATION_METADATA;

    static {
        DefaultAnnotationMetadata.registerRepeatableAnnotations((Map) AnnotationUtil.mapOf("javax.validation.constraints.Positive", "javax.validation.constraints.Positive$List"));
        $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
			(Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP), 
			(Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
			(Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), 
			(Map) AnnotationUtil.mapOf(
				"javax.inject.Singleton",  Collections.EMPTY_MAP
			), (Map) AnnotationUtil.mapOf(
				"javax.inject.Scope", AnnotationUtil.internListOf(
					"javax.inject.Singleton"
					)
				
			), 
			false,
			true
		);
    }

    public $KafkaConsumerContext$Definition$Reference() {
        super("sx.microservices.registry.module.kafka.api.config.context.KafkaConsumerContext", "sx.microservices.registry.module.kafka.api.config.context.$KafkaConsumerContext$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

    @Override
    public BeanDefinition load() {
        return new $KafkaConsumerContext$Definition();
    }

    @Override
    public Class getBeanDefinitionType() {
        return $KafkaConsumerContext$Definition.class;
    }

    @Override
    public Class getBeanType() {
        return KafkaConsumerContext.class;
    }
    
}
