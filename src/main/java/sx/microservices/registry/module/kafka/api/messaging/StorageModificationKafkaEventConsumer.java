/*
 * Applies storage modification events consumed from Kafka to the storage registered for the
 * event's schema. getOperation derives the operation from the topic suffix. handle parses the
 * payload into ids or documents, starts the matching storage call and waits up to timeoutInMillis
 * for it, then reports success with the number of items affected. Validation, business and handler
 * errors become a rejection counted by payload size and go to handleFailedOperation, which acts
 * only for schemas enabled in the events config. Timeouts, interrupts and other checked failures
 * are raised as OperationTimeoutException. getFailureTopic names the output topic for the same
 * schema and operation.
 */
package sx.microservices.registry.module.kafka.api.messaging;

import io.micronaut.context.annotation.Prototype;
import io.micronaut.context.annotation.Requirements;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import jakarta.annotation.PreDestroy;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.error.BusinessLogicException;
import sx.microservices.framework.error.ConflictException;
import sx.microservices.framework.error.ConvertException;
import sx.microservices.framework.error.DatabaseConstraintException;
import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.error.OperationException;
import sx.microservices.framework.error.OperationTimeoutException;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseCondition;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;
import sx.microservices.registry.handlers.error.HandlerException;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.module.kafka.api.TopicManager;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaConsumerProperties;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaEventsProperties;
import sx.microservices.registry.module.kafka.api.config.RegistryValidationAvroKafkaProperties;
import sx.microservices.registry.module.kafka.api.config.context.KafkaConsumerContext;
import sx.microservices.registry.module.kafka.api.messaging.factory.StorageKafkaConsumerFactory;
import sx.microservices.registry.module.kafka.api.model.EventContext;
import sx.microservices.registry.module.kafka.api.model.EventResult;
import sx.microservices.registry.module.kafka.api.model.ModificationEventType;
import sx.microservices.registry.module.kafka.api.model.dto.DeleteEvent;

/**
 * Active only when the configurator phase condition holds and registry.kafka.consumer.enabled is
 * true; as a prototype, each injection point gets its own consumer instance.
 */
@Requirements({@Requires(condition = ConfiguratorPhaseCondition.class), @Requires(property = "registry.kafka.consumer.enabled", value = "true", defaultValue = "false") })
@Prototype
public class StorageModificationKafkaEventConsumer extends AbstractKafkaEventConsumer {

    private final StorageRegistry storageRegistry;
    private final TopicManager topicManager;
    private final RegistryKafkaConsumerProperties consumerConfig;
    private final RegistryKafkaEventsProperties eventsConfig;
    private final RegistryValidationAvroKafkaProperties validationConfig;

    public StorageModificationKafkaEventConsumer(
            StorageKafkaConsumerFactory consumerFactory,
            RegistryValidationAvroKafkaProperties validationConfig,
            RegistryKafkaEventsProperties eventsConfig,
            TopicManager topicManager,
            StorageRegistry storageRegistry,
            KafkaConsumerContext context) {
        // The factory method is handed over as a reference, so the base class decides when to
        // obtain the Kafka consumer. The consumer settings come from the same context that is
        // passed to the base class.
        super(consumerFactory::getConsumer, context);
        this.consumerConfig = context.getConfig();
        this.topicManager = topicManager;
        this.validationConfig = validationConfig;
        this.storageRegistry = storageRegistry;
        this.eventsConfig = eventsConfig;
    }

    @NonNull
    @Override
    public EventResult handle(@NonNull EventContext eventContext) {
        // The operation is mapped first so that the empty-payload warning can name it; an empty
        // payload is rejected without a storage lookup.
        ModificationEventType event = ModificationEventType.of(eventContext.getOperation());
        if (StringUtils.isEmpty(eventContext.getData())) {
            log.warn("[KAFKA] Consumer empty payload for '{}' operation for {}", event, eventContext);
            return EventResult.rejected();
        }
        try {
            // The storage lookup and payload parsing happen synchronously here, so their
            // exceptions reach the catch blocks below directly rather than through the future.
            Storage<Document> storage = storageRegistry.findOrThrow(eventContext.getSchema());
            String schema = storage.schema();
            log.debug("[KAFKA] Consumer starting '{}' operation for '{}' for {}", event, schema, eventContext);
            String data = eventContext.getData();
            UserContext context = eventContext.asUserContext();
            // Both branches report the size of the returned collection. For a delete that is the
            // number of ids in the event; for the other operations it is the number of documents
            // the storage call returns. Example: a delete event with ids [a, b, c] yields
            // EventResult.success(3).
            CompletableFuture<EventResult> futureEventResult = ModificationEventType.DELETE.equals(event) ?
                    handleDocumentDeleteEvent(storage, data, context).thenApply(r -> EventResult.success(r.size())) :
                    handleDocumentModificationEvent(event, storage, data, context).thenApply(r -> EventResult.success(r.size()));
            return getResultOrThrow(futureEventResult, context);
        } catch (AvroException | NotFoundException | ConvertException | ConflictException | DatabaseConstraintException
                | RsqlException | ParameterException | BusinessLogicException | UnsupportedOperationException
                | HandlerException e) {
            // Validation, business and handler errors, thrown at once or by the storage future,
            // reject the event with the number of items in the payload, so the whole batch counts
            // as failed.
            handleFailedOperation(eventContext, e);
            int failedProcessing = tryAndGetProcessed(event, eventContext.getData());
            return EventResult.rejected(failedProcessing);
        } catch (ExecutionException | TimeoutException | InterruptedException ex) {
            // getResultOrThrow unwraps the storage failure; an ExecutionException comes here only
            // from an override that does not. A HandlerException cause is rejected like a business
            // error.
            if (ex instanceof ExecutionException && ex.getCause() instanceof HandlerException) {
                handleFailedOperation(eventContext, ex);
                int failedProcessing = tryAndGetProcessed(event, eventContext.getData());
                return EventResult.rejected(failedProcessing);
            }
            // Every other cause, including a non-handler ExecutionException, is raised as
            // OperationTimeoutException; an interrupt stays set for the poll loop to see.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new OperationTimeoutException(ex.getMessage());
        }
    }

    protected EventResult getResultOrThrow(
            CompletableFuture<EventResult> future,
            @NonNull UserContext context) throws ExecutionException, InterruptedException, TimeoutException {
        try {
            // Waits at most the inherited timeoutInMillis. If the future failed with a
            // RuntimeException, that exception itself is rethrown so it can match handle's list of
            // business errors instead of arriving as an ExecutionException; a checked cause is
            // wrapped in OperationException.
            return future.get(timeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw ((RuntimeException) e.getCause());
            }
            throw new OperationException(e.getCause().getMessage(), e.getCause());
        }
    }

    // Best-effort item count for the rejection result. It returns 1, the least a rejection may
    // count, when the payload is empty or cannot be parsed, so the original error is still what
    // gets reported.
    private int tryAndGetProcessed(ModificationEventType event, String data) {
        try {
            if (ModificationEventType.DELETE.equals(event)) {
                return Math.max(1, mapper.convert(data, DeleteEvent.class).getIds().size());
            }
            return Math.max(1, mapper.unwrap(data).size());
        } catch (Exception e) {
            return 1;
        }
    }

    private CompletableFuture<Collection<String>> handleDocumentDeleteEvent(
            @NonNull Storage<Document> storage,
            @NonNull String data,
            @NonNull UserContext context) {
        String schema = storage.schema();
        // The payload is parsed as a DeleteEvent. Its ids are what the future yields, whatever the
        // storage call itself completes with.
        DeleteEvent message = mapper.convert(data, DeleteEvent.class);
        // A hard delete happens only for schemas that the delete override config supports; every
        // other schema gets deleteHide.
        return consumerConfig.getOverrideOperationConfig().getDelete().support(schema, log) ?
                storage.delete(message.getIds(), context).thenApply(r -> message.getIds()) :
                storage.deleteHide(message.getIds(), context).thenApply(r -> message.getIds());
    }

    private CompletableFuture<Collection<Document>> handleDocumentModificationEvent(
            @NonNull ModificationEventType event,
            @NonNull Storage<Document> storage,
            @NonNull String data,
            @NonNull UserContext context) {
        String schema = storage.schema();
        Class<Document> type = storage.type();
        // Documents are converted before any storage call starts, so a conversion or validation
        // error is thrown synchronously and the storage is not touched.
        Collection<Document> documents = getDocumentsFromModificationEvent(event, schema, type, data, context);
        return switch (event) {
            case CREATE -> storage.create(documents, context);
            case SAVE -> storage.save(documents, context);
            case UPDATE -> storage.update(documents, context);
            case UNLINK -> storage.unlink(documents, context);
            // An UnsupportedOperationException from either switch is caught in handle and turned
            // into a rejection.
            default -> throw new UnsupportedOperationException("Unsupported EVENT '" + event + "' for document modification!");
        };
    }

    private Collection<Document> getDocumentsFromModificationEvent(
            @NonNull ModificationEventType event,
            @NonNull String schema,
            @NonNull Class<Document> type,
            @NonNull String data,
            @NonNull UserContext context) {
        return switch (event) {
            // Create, save and update validate against the schema only when their own flag in the
            // validation config is on, and otherwise just convert. UNLINK always converts without
            // validation.
            case CREATE -> {
                // unwrap splits the payload into item strings; tryAndGetProcessed uses the same
                // call to count the items of a rejected event.
                Collection<String> allCreate = mapper.unwrap(data);
                yield validationConfig.isCreateEnabled() ?
                        mapper.validateAndConvert(allCreate, type, schema) :
                        mapper.convert(allCreate, type, schema);
            }
            case SAVE -> {
                Collection<String> allSave = mapper.unwrap(data);
                yield validationConfig.isSaveEnabled() ?
                        mapper.validateAndConvert(allSave, type, schema) :
                        mapper.convert(allSave, type, schema);
            }
            case UPDATE -> {
                Collection<String> allUpdate = mapper.unwrap(data);
                yield validationConfig.isUpdateEnabled() ?
                        mapper.validateAndConvert(allUpdate, type, schema) :
                        mapper.convert(allUpdate, type, schema);
            }
            case UNLINK -> {
                Collection<String> allUnlink = mapper.unwrap(data);
                yield mapper.convert(allUnlink, type, schema);
            }
            default -> throw new UnsupportedOperationException("Unsupported EVENT '" + event + "' for document modification!");
        };
    }

    @Override
    protected void handleFailedOperation(EventContext eventContext, Throwable exception) {
        // Failures go on to the base handling only for schemas that the events config supports;
        // for other schemas this method does nothing.
        if (eventsConfig.getSchemas().support(eventContext.getSchema(), log)) {
            super.handleFailedOperation(eventContext, exception);
        }
    }

    @NonNull
    @Override
    public String getOperation(@NonNull String eventId, @NonNull String topic) {
        // Suffixes are checked in the fixed order CREATE, UPDATE, SAVE, UNLINK, DELETE, and the
        // first match returns that type's input name. A topic that matches none throws
        // UnsupportedOperationException.
        if (topic.endsWith(ModificationEventType.CREATE.getInput())) {
            return ModificationEventType.CREATE.getInput();
        } else if (topic.endsWith(ModificationEventType.UPDATE.getInput())) {
            return ModificationEventType.UPDATE.getInput();
        } else if (topic.endsWith(ModificationEventType.SAVE.getInput())) {
            return ModificationEventType.SAVE.getInput();
        } else if (topic.endsWith(ModificationEventType.UNLINK.getInput())) {
            return ModificationEventType.UNLINK.getInput();
        } else if (topic.endsWith(ModificationEventType.DELETE.getInput())) {
            return ModificationEventType.DELETE.getInput();
        }
        throw new UnsupportedOperationException("Consumer unsupported Topic operation!");
    }

    @NonNull
    @Override
    public Optional<String> getFailureTopic(@NonNull EventContext eventContext, @NonNull Throwable e) {
        // The result is never empty: the topic manager builds the topic from the schema and the
        // event's output name, whatever the exception was.
        ModificationEventType event = ModificationEventType.of(eventContext.getOperation());
        return Optional.of(topicManager.getTopic(eventContext.getSchema(), event.getOutput()));
    }

    @Override
    @PreDestroy
    public void shutdown() {
        // Overridden only to attach @PreDestroy, so the base shutdown runs when this prototype
        // bean is destroyed.
        super.shutdown();
    }
}
