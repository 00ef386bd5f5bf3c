package sx.microservices.registry.module.kafka.api.config.context;

import io.micrometer.core.instrument.MeterRegistry;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.service.DocumentMapper;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.registry.module.kafka.api.EventProducer;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.messaging.factory.KafkaConsumerFactory;

@SuppressWarnings({"synthetic-access", "unchecked"})
@Generated
class $KafkaConsumerContext$Definition extends AbstractInitializableBeanDefinition<KafkaConsumerContext> implements BeanFactory<KafkaConsumerContext> {

    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR =
    // start constructor reference
        new AbstractInitializableBeanDefinition.MethodReference(
            KafkaConsumerContext.class, // declaringType
            "<init>", //  methodName
            new Argument[] { // arguments
                Argument.of(RegistryKafkaConsumerProperties.class, "config"),
                Argument.of(KafkaConsumerFactory.class, "consumerFactory"),
                Argument.of(DocumentMapper.class, "mapper"),
                Argument.of(EventProducer.class, "producer"),
                Argument.of(MeterRegistry.class, "registry"),
                Argument.of(SchemaManager.class, "schemaManager"),
                Argument.of(Executors.class, "executors")
            }, null, false);
    public KafkaConsumerContext build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<KafkaConsumerContext> definition) {
        
        KafkaConsumerContext $bean = new KafkaConsumerContext(
            (RegistryKafkaConsumerProperties) super.getBeanForConstructorArgument(resolutionContext, context, 0, null),
            (KafkaConsumerFactory) super.getBeanForConstructorArgument(resolutionContext, context, 1, null),
            (DocumentMapper) super.getBeanForConstructorArgument(resolutionContext, context, 2, null),
            (EventProducer) super.getBeanForConstructorArgument(resolutionContext, context, 3, null),
            (MeterRegistry) super.getBeanForConstructorArgument(resolutionContext, context, 4, null),
            (SchemaManager) super.getBeanForConstructorArgument(resolutionContext, context, 5, null),
            (Executors) super.getBeanForConstructorArgument(resolutionContext, context, 6, null)
        );
        return (KafkaConsumerContext) injectBean(resolutionContext, context, $bean);  
        
    }
    @Override	
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    
        return super.injectBean(resolutionContext, context, bean);
    }
    

    
    public $KafkaConsumerContext$Definition() {
    
        this(KafkaConsumerContext.class, $CONSTRUCTOR);
    }
    
    
    
    protected $KafkaConsumerContext$Definition(
        Class<KafkaConsumerContext> beanType,
        AbstractInitializableBeanDefinition.MethodOrFieldReference constructor
    ) {
        super(beanType,
            constructor,
            $KafkaConsumerContext$Definition$Reference.$ANNOTATION_METADATA, // annotationMetadata
            null,
            null,
            null,
            null,
            null,
            Optional.of("javax.inject.Singleton"), // declaredScope
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false
        );
    
    }
}
