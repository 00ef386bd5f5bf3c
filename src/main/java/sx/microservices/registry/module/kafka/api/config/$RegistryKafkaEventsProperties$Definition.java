package sx.microservices.registry.module.kafka.api.config;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import sx.microservices.framework.config.selector.EnableSelector;

/**
 * $Definition class for {@link RegistryKafkaEventsProperties}.
 */
@Generated
class $RegistryKafkaEventsProperties$Definition extends AbstractInitializableBeanDefinition<RegistryKafkaEventsProperties> implements BeanFactory<RegistryKafkaEventsProperties> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RegistryKafkaEventsProperties.class,"<init>",null,null,false);

  private static final AbstractInitializableBeanDefinition.MethodReference[] $INJECTION_METHODS = new AbstractInitializableBeanDefinition.MethodReference[]{
    new AbstractInitializableBeanDefinition.MethodReference(EnableSelector.class,"setEnabled",new Argument<?>[]{Argument.of(boolean.class,"enabled")},new DefaultAnnotationMetadata(
    (Map) AnnotationUtil.mapOf("io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue<>("io.micronaut.context.annotation.Property", (Map) AnnotationUtil.mapOf("name", "registry.kafka.events.enabled"), AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Property"))})), 
    Collections.EMPTY_MAP, 
    Collections.EMPTY_MAP, 
    (Map) AnnotationUtil.mapOf("io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue<>("io.micronaut.context.annotation.Property", (Map) AnnotationUtil.mapOf("name", "registry.kafka.events.enabled"), AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Property"))})), Collections.EMPTY_MAP,false,true),false)
  };

  /**
   * Builds the bean
   *
   * @param resolutionContext The bean resolution context
   * @param context The bean context
   * @param definition The definition
   * @return The built bean
   */
  public RegistryKafkaEventsProperties build(
      BeanResolutionContext resolutionContext,
      BeanContext context,
      BeanDefinition definition) {
    RegistryKafkaEventsProperties bean = new RegistryKafkaEventsProperties();
    return (RegistryKafkaEventsProperties) injectBean(resolutionContext,context,bean);
  }

  @SuppressWarnings("unchecked")
  @Override()
  protected Object injectBean(
      BeanResolutionContext resolutionContext,
      BeanContext context,
      Object instance) {
    if (containsProperties(resolutionContext, context)) {
      RegistryKafkaEventsProperties bean = (RegistryKafkaEventsProperties) instance;
      if (containsPropertyValue(resolutionContext, context, "registry.kafka.events.enabled")) { 
          bean.setEnabled((Boolean) super.getPropertyValueForSetter(resolutionContext, context, "setEnabled", $INJECTION_METHODS[0].arguments[0],"registry.kafka.events.enabled",null)
);
      } 
      Optional<Boolean> property$0 = getValueForPath(resolutionContext, context, Argument.of(boolean.class, "enabled-by-default"), "registry.kafka.events.schemas.enabled-by-default");
      if (property$0.isPresent()) {
        try {
          bean.getSchemas().setEnabledByDefault(property$0.get());
        } catch (NoSuchMethodError ex) {
          // ignore
        }
      }
      Optional<Set> property$1 = getValueForPath(resolutionContext, context, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.kafka.events.schemas.exclude");
      if (property$1.isPresent()) {
        try {
          bean.getSchemas().setExclude(property$1.get());
        } catch (NoSuchMethodError ex) {
          // ignore
        }
      }
      Optional<Set> property$2 = getValueForPath(resolutionContext, context, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.kafka.events.schemas.only");
      if (property$2.isPresent()) {
        try {
          bean.getSchemas().setOnly(property$2.get());
        } catch (NoSuchMethodError ex) {
          // ignore
        }
      }
    }
    return super.injectBean(resolutionContext,context,instance);
  }

  public $RegistryKafkaEventsProperties$Definition() {
    this(RegistryKafkaEventsProperties.class,$CONSTRUCTOR);
  }

  protected $RegistryKafkaEventsProperties$Definition(Class<RegistryKafkaEventsProperties> type,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type, constructor, $RegistryKafkaEventsProperties$Definition$Reference.$ANNOTATION_METADATA,$INJECTION_METHODS,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,true,false,false);
  }
}
