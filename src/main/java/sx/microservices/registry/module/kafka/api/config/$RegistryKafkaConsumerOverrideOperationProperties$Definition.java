package sx.microservices.registry.module.kafka.api.config;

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
import java.util.Set;

/**
 * $Definition class for {@link RegistryKafkaConsumerOverrideOperationProperties}.
 */
@Generated
class $RegistryKafkaConsumerOverrideOperationProperties$Definition extends AbstractInitializableBeanDefinition<RegistryKafkaConsumerOverrideOperationProperties> implements BeanFactory<RegistryKafkaConsumerOverrideOperationProperties> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RegistryKafkaConsumerOverrideOperationProperties.class,"<init>",null,null,false);

  /**
   * Builds the bean
   *
   * @param resolutionContext The bean resolution context
   * @param context The bean context
   * @param definition The definition
   * @return The built bean
   */
  public RegistryKafkaConsumerOverrideOperationProperties build(
      BeanResolutionContext resolutionContext,
      BeanContext context,
      BeanDefinition definition) {
    RegistryKafkaConsumerOverrideOperationProperties bean = new RegistryKafkaConsumerOverrideOperationProperties();
    return (RegistryKafkaConsumerOverrideOperationProperties) injectBean(resolutionContext,context,bean);
  }

  @SuppressWarnings("unchecked")
  @Override()
  protected Object injectBean(
      BeanResolutionContext resolutionContext,
      BeanContext context,
      Object instance) {
    if (containsProperties(resolutionContext, context)) {
      RegistryKafkaConsumerOverrideOperationProperties bean = (RegistryKafkaConsumerOverrideOperationProperties) instance;
      Optional<Boolean> property$0 = getValueForPath(resolutionContext, context, Argument.of(boolean.class, "enabled-by-default"), "registry.kafka.consumer.override-operation.delete.enabled-by-default");
      if (property$0.isPresent()) {
        try {
          bean.getDelete().setEnabledByDefault(property$0.get());
        } catch (NoSuchMethodError ex) {
          // ignore
        }
      }
      Optional<Set> property$1 = getValueForPath(resolutionContext, context, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.kafka.consumer.override-operation.delete.exclude");
      if (property$1.isPresent()) {
        try {
          bean.getDelete().setExclude(property$1.get());
        } catch (NoSuchMethodError ex) {
          // ignore
        }
      }
      Optional<Set> property$2 = getValueForPath(resolutionContext, context, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.kafka.consumer.override-operation.delete.only");
      if (property$2.isPresent()) {
        try {
          bean.getDelete().setOnly(property$2.get());
        } catch (NoSuchMethodError ex) {
          // ignore
        }
      }
    }
    return super.injectBean(resolutionContext,context,instance);
  }

  public $RegistryKafkaConsumerOverrideOperationProperties$Definition() {
    this(RegistryKafkaConsumerOverrideOperationProperties.class,$CONSTRUCTOR);
  }

  protected $RegistryKafkaConsumerOverrideOperationProperties$Definition(Class<RegistryKafkaConsumerOverrideOperationProperties> type,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type, constructor, $RegistryKafkaConsumerOverrideOperationProperties$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,true,false,false);
  }
}
