package sx.microservices.registry.module.kafka.api.messaging.factory;

import io.micronaut.configuration.kafka.config.AbstractKafkaConsumerConfiguration;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaProperties;

@Generated
class $KafkaConsumerFactory$Definition extends AbstractInitializableBeanDefinition<KafkaConsumerFactory> implements BeanFactory<KafkaConsumerFactory> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(KafkaConsumerFactory.class, "<init>", new Argument[] {Argument.of(RegistryKafkaProperties.class,"kafkaConfig"),Argument.of(RegistryKafkaConsumerProperties.class,"kafkaConsumerConfig"),Argument.of(AbstractKafkaConsumerConfiguration.class,"consumerConfiguration",null,new Argument[] {Argument.ofTypeVariable(Object.class,"K"),Argument.ofTypeVariable(Object.class,"V")})},null,false);

  @Override
  public KafkaConsumerFactory build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition definition) {
    KafkaConsumerFactory factory = new KafkaConsumerFactory((RegistryKafkaProperties) super.getBeanForConstructorArgument(resolutionContext, beanContext,0, null),(RegistryKafkaConsumerProperties) super.getBeanForConstructorArgument(resolutionContext, beanContext,1, null),(AbstractKafkaConsumerConfiguration) super.getBeanForConstructorArgument(resolutionContext, beanContext,2, null));
    return (KafkaConsumerFactory) injectBean(resolutionContext, beanContext, factory);
  }

  @Override
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object bean) {
    return super.injectBean(resolutionContext, beanContext, bean);
  }

  public $KafkaConsumerFactory$Definition() {
    this(KafkaConsumerFactory.class, $CONSTRUCTOR);
  }

  protected $KafkaConsumerFactory$Definition(Class beanType,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType, constructor, $KafkaConsumerFactory$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
  }
}
