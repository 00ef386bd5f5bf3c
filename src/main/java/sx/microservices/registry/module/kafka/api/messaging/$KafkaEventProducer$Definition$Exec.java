package sx.microservices.registry.module.kafka.api.messaging;

import io.micronaut.context.AbstractExecutableMethodsDefinition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.reflect.ReflectionUtils;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.annotation.AnnotationMetadataHierarchy;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.retry.annotation.Retryable;
import io.micronaut.retry.intercept.DefaultRetryInterceptor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

@Generated
final class $KafkaEventProducer$Definition$Exec extends AbstractExecutableMethodsDefinition {

    private static final MethodReference[] METHODS_REFERENCES;
    private static final MethodHandle ACCESS_SEND_RECORD;

    static {
        Map defaultValues;
        METHODS_REFERENCES = new MethodReference[] { new MethodReference(KafkaEventProducer.class,
                new AnnotationMetadataHierarchy(new AnnotationMetadata[] { $KafkaEventProducer$Definition$Reference.$ANNOTATION_METADATA,
                new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("io.micronaut.aop.InterceptorBindingDefinitions",
                AnnotationUtil.mapOf("value",
                new AnnotationValue[]{new AnnotationValue("io.micronaut.aop.InterceptorBinding",
                AnnotationUtil.mapOf("interceptorType", new AnnotationClassValue[]{retryInterceptorClassValue()},
                "kind", "AROUND", "value", new AnnotationClassValue[]{retryableClassValue()}),
                defaultValues = AnnotationMetadataSupport.getDefaultValues("io.micronaut.aop.InterceptorBinding"))}),
                "io.micronaut.retry.annotation.Retryable", Collections.EMPTY_MAP),
                (Map) AnnotationUtil.mapOf("io.micronaut.aop.Around", Collections.EMPTY_MAP,
                "io.micronaut.context.annotation.Type",
                AnnotationUtil.mapOf("value", new AnnotationClassValue[]{retryInterceptorClassValue()})),
                (Map) AnnotationUtil.mapOf("io.micronaut.aop.Around", Collections.EMPTY_MAP,
                "io.micronaut.context.annotation.Type",
                AnnotationUtil.mapOf("value", new AnnotationClassValue[]{retryInterceptorClassValue()})),
                (Map) AnnotationUtil.mapOf("io.micronaut.aop.InterceptorBindingDefinitions",
                AnnotationUtil.mapOf("value",
                new AnnotationValue[]{new AnnotationValue("io.micronaut.aop.InterceptorBinding",
                AnnotationUtil.mapOf("interceptorType", new AnnotationClassValue[]{retryInterceptorClassValue()},
                "kind", "AROUND", "value", new AnnotationClassValue[]{retryableClassValue()}), defaultValues)}),
                "io.micronaut.retry.annotation.Retryable", Collections.EMPTY_MAP),
                (Map) AnnotationUtil.mapOf("io.micronaut.aop.Around",
                AnnotationUtil.internListOf(new Object[]{"io.micronaut.retry.annotation.Retryable"}),
                "io.micronaut.context.annotation.Type",
                AnnotationUtil.internListOf(new Object[]{"io.micronaut.retry.annotation.Retryable"})), false, true) }),
                "sendRecord", Argument.of(RecordMetadata.class, "org.apache.kafka.clients.producer.RecordMetadata"),
                new Argument[] { Argument.of(Producer.class, "producer", (AnnotationMetadata) null, new Argument[] { Argument.ofTypeVariable(Object.class, "K"), Argument.ofTypeVariable(Object.class, "V") }),
                Argument.of(ProducerRecord.class, "record", (AnnotationMetadata) null, new Argument[] { Argument.ofTypeVariable(Object.class, "K"), Argument.ofTypeVariable(Object.class, "V") }) },
                false, false) };
        // the proxy's accessor of the original method is synthetic, which javac does not call, so it is found once here
        try {
            ACCESS_SEND_RECORD = MethodHandles.lookup().findVirtual($KafkaEventProducer$Definition$Intercepted.class, "$$access$$sendRecord", MethodType.methodType(RecordMetadata.class, Producer.class, ProducerRecord.class));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static AnnotationClassValue retryInterceptorClassValue() {
        try {
            return new AnnotationClassValue(DefaultRetryInterceptor.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.retry.intercept.DefaultRetryInterceptor");
        }
    }

    static AnnotationClassValue retryableClassValue() {
        try {
            return new AnnotationClassValue(Retryable.class);
        } catch (Throwable throwable) {
            return new AnnotationClassValue("io.micronaut.retry.annotation.Retryable");
        }
    }

    private final boolean interceptable;

    public $KafkaEventProducer$Definition$Exec() {
        this(false);
    }

    public $KafkaEventProducer$Definition$Exec(boolean interceptable) {
        super($KafkaEventProducer$Definition$Exec.METHODS_REFERENCES);
        this.interceptable = interceptable;
    }

    protected final Object dispatch(int index, Object object, Object[] aobject) {
        try {
            switch(index) {
                case 0:
                    // invoke the original method on the proxy, bypassing the retry interceptor
                    if(this.interceptable && object instanceof $KafkaEventProducer$Definition$Intercepted) {
                        return ACCESS_SEND_RECORD.invoke(object, aobject[0], aobject[1]);
                    }

                    return ((KafkaEventProducer)object).sendRecord((Producer)aobject[0], (ProducerRecord)aobject[1]);
                default:
                    throw unknownDispatchAtIndexException(index);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    protected final Method getTargetMethodByIndex(int index) {
        switch(index) {
            case 0:
                return ReflectionUtils.getRequiredMethod(KafkaEventProducer.class, "sendRecord", (Class[]) (new Class[] { Producer.class, ProducerRecord.class }));
            default:
                throw unknownDispatchAtIndexException(index);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable object) throws T {
        throw (T)object;
    }

}
