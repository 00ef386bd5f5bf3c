package sx.microservices.registry.module.kafka.api.service;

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

import sx.microservices.registry.module.kafka.api.config.RegistryKafkaProperties;

/**
 *
 * Default {@link BeanFactory} for class {@link DefaultTopicManager}.
 *
 */
@Generated
class $DefaultTopicManager$Definition extends AbstractInitializableBeanDefinition<DefaultTopicManager> implements BeanFactory<DefaultTopicManager> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = 
    new AbstractInitializableBeanDefinition.MethodReference(
    DefaultTopicManager.class, "<init>", new Argument[]{Argument.of(RegistryKafkaProperties.class,"config")},null,false);
   
  @Override
  public DefaultTopicManager build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
    DefaultTopicManager $instance = new DefaultTopicManager((RegistryKafkaProperties) super.getBeanForConstructorArgument(resolutionContext, context, 0, null));
    return (DefaultTopicManager) injectBean(resolutionContext,context,$instance);
  }

  /**
   * Dependency injection method for bean {@link DefaultTopicManager}.
   *
   * @param resolutionContext The resolution context
   * @param context The context
   * @param bean The bean
   */
  @Override
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
  }

  public $DefaultTopicManager$Definition() {
    this(DefaultTopicManager.class, $CONSTRUCTOR);
  }

  /**
   * @param type The type
   * @param constructor The constructor
   */
  protected $DefaultTopicManager$Definition(Class type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type, constructor, $DefaultTopicManager$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
  }
}
