package sx.microservices.registry.module.kafka.api.config;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

import sx.microservices.framework.config.validation.RegistryValidationAvroConfig;

@Generated
@SuppressWarnings({"unchecked", "rawtypes"})
class $RegistryValidationAvroKafkaProperties$Definition extends AbstractInitializableBeanDefinition<RegistryValidationAvroKafkaProperties> implements BeanFactory<RegistryValidationAvroKafkaProperties> {
    private static final MethodOrFieldReference CONSTRUCTOR;

    public RegistryValidationAvroKafkaProperties build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        RegistryValidationAvroKafkaProperties result = new RegistryValidationAvroKafkaProperties((RegistryValidationAvroConfig)super.getBeanForConstructorArgument(resolutionContext, context, 0, null));
        return (RegistryValidationAvroKafkaProperties) this.injectBean(resolutionContext, context, result);
    }

    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        if (super.containsProperties(resolutionContext, context)) {
            RegistryValidationAvroKafkaProperties result = (RegistryValidationAvroKafkaProperties)bean;
            Optional finalProperty1 = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "enabled"), "registry.validation.avro.kafka.create.enabled");
            if (finalProperty1.isPresent()) {
                try {
                    result.getCreate().setEnabled(((Boolean)finalProperty1.get()).booleanValue());
                } catch (NoSuchMethodError e) {
                }
            }

            Optional finalProperty2 = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "enabled"), "registry.validation.avro.kafka.save.enabled");
            if (finalProperty2.isPresent()) {
                try {
                    result.getSave().setEnabled(((Boolean)finalProperty2.get()).booleanValue());
                } catch (NoSuchMethodError e) {
                }
            }

            Optional finalProperty3 = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "enabled"), "registry.validation.avro.kafka.update.enabled");
            if (finalProperty3.isPresent()) {
                try {
                    result.getUpdate().setEnabled(((Boolean)finalProperty3.get()).booleanValue());
                } catch (NoSuchMethodError e) {
                }
            }
        }

        return super.injectBean(resolutionContext, context, bean);
    }

    public $RegistryValidationAvroKafkaProperties$Definition() {
        this(RegistryValidationAvroKafkaProperties.class, CONSTRUCTOR);
    }

    protected $RegistryValidationAvroKafkaProperties$Definition(Class beanType, MethodOrFieldReference constructor) {
        super(beanType, constructor, $RegistryValidationAvroKafkaProperties$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, true, false, false);
    }

    static {
        CONSTRUCTOR = new MethodReference(RegistryValidationAvroKafkaProperties.class, "<init>", new Argument[]{Argument.of(RegistryValidationAvroConfig.class, "avroConfig")}, null, false);
    }
}
