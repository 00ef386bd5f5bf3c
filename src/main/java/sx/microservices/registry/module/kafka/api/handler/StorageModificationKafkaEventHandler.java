/*
 * Publishes a Kafka event after each document create, save, update, unlink, delete and delete-hide
 * operation on a supported schema, and records metrics for it. Each handle method first skips
 * failed operations that are due for a retry. Otherwise sendEvent builds the payload, resolves the
 * topic through TopicManager and hands both to EventProducer with the headers from the operation's
 * context. The returned future yields the original operation, and on completion record adds a
 * count and a timing to the meter registry. The bean exists only when
 * registry.kafka.events.enabled is true, and it runs in the AFTER stage at the EVENT phase order.
 */
package sx.microservices.registry.module.kafka.api.handler;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.OperationException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.HandlerPhase;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.DeleteHandler;
import sx.microservices.registry.handlers.contract.DeleteHideHandler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.UnlinkHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteHideOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteOperation;
import sx.microservices.registry.handlers.contract.operation.DocumentOperation;
import sx.microservices.registry.handlers.contract.operation.Operation;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;
import sx.microservices.registry.handlers.contract.operation.UnlinkOperation;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.module.kafka.api.EventProducer;
import sx.microservices.registry.module.kafka.api.TopicManager;
import sx.microservices.registry.module.kafka.api.config.KafkaContextProperty;
import sx.microservices.registry.module.kafka.api.config.RegistryKafkaEventsProperties;
import sx.microservices.registry.module.kafka.api.model.EventMeta;
import sx.microservices.registry.module.kafka.api.model.ModificationEventType;
import sx.microservices.registry.module.kafka.api.model.dto.Event;
import sx.microservices.registry.module.kafka.api.model.dto.ModifyEvent;

/**
 * Component that intercepts {@link Document} storage {@link Operation} and dispatches event to KAFKA if needed.
 */
@Requires(property = "registry.kafka.events.enabled", value = "true", defaultValue = "false")
@Singleton
public class StorageModificationKafkaEventHandler implements
    CreateHandler<Document>,
    SaveHandler<Document>,
    UpdateHandler<Document>,
    UnlinkHandler<Document>,
    DeleteHandler,
    DeleteHideHandler {

    private static final Logger log = LoggerFactory.getLogger(StorageModificationKafkaEventHandler.class);

    private static final String SUCCESS_MESSAGE = "Success";

    /**
     * Timer name; measures the time from just before sending until the producer's future
     * completes.
     */
    private static final String METRIC_EVENT = "registry_kafka_event_operation_execution";

    /**
     * Counter name; incremented by the number of documents or ids in each operation.
     */
    private static final String METRIC_DOCUMENT = "registry_kafka_event_documents_processed";

    /**
     * Read only in support, to decide which schemas produce events.
     */
    protected final RegistryKafkaEventsProperties eventsConfig;

    protected final EventProducer producer;

    protected final TopicManager topicManager;

    protected final MeterRegistry registry;


    /**
     * A skipped retry returns the operation at once, with no event and no metrics. Otherwise
     * whenComplete records metrics whether the send succeeds or fails, and a failed send still
     * leaves the returned future exceptional. The status tag follows operation.isFailed(), not the
     * outcome of the send.
     */
    @NonNull
    @Override
    public CompletableFuture<CreateOperation<Document>> handle(@NonNull final CreateOperation<Document> operation) {
        if (isOperationRetryable(operation)) {
            return CompletableFuture.completedFuture(operation);
        }

        // Taken before sendEvent, so the timer also covers building the payload and looking up the
        // topic.
        long started = System.currentTimeMillis();
        return sendEvent(operation, ModificationEventType.CREATE, operation.context())
            .thenApply(r -> operation)
            .whenComplete((o, e) -> record(operation, operation.getDocuments().size(), started));
    }

    @NonNull
    @Override
    public CompletableFuture<SaveOperation<Document>> handle(@NonNull final SaveOperation<Document> operation) {
        if (isOperationRetryable(operation)) {
            return CompletableFuture.completedFuture(operation);
        }

        long started = System.currentTimeMillis();
        return sendEvent(operation, ModificationEventType.SAVE, operation.context())
            .thenApply(r -> operation)
            .whenComplete((o, e) -> record(operation, operation.getDocuments().size(), started));
    }

    @NonNull
    @Override
    public CompletableFuture<UpdateOperation<Document>> handle(@NonNull final UpdateOperation<Document> operation) {
        if (isOperationRetryable(operation)) {
            return CompletableFuture.completedFuture(operation);
        }

        long started = System.currentTimeMillis();
        return sendEvent(operation, ModificationEventType.UPDATE, operation.context())
            .thenApply(r -> operation)
            .whenComplete((o, e) -> record(operation, operation.getDocuments().size(), started));
    }

    @NonNull
    @Override
    public CompletableFuture<UnlinkOperation<Document>> handle(@NonNull final UnlinkOperation<Document> operation) {
        if (isOperationRetryable(operation)) {
            return CompletableFuture.completedFuture(operation);
        }

        long started = System.currentTimeMillis();
        return sendEvent(operation, ModificationEventType.UNLINK, operation.context())
            .thenApply(r -> operation)
            .whenComplete((o, e) -> record(operation, operation.getDocuments().size(), started));
    }

    /**
     * Delete-hide is published with the same DELETE event type as a hard delete, and its metric
     * amount is the number of ids.
     */
    @NonNull
    @Override
    public CompletableFuture<DeleteHideOperation> handle(@NonNull final DeleteHideOperation operation) {
        if (isOperationRetryable(operation)) {
            return CompletableFuture.completedFuture(operation);
        }

        long started = System.currentTimeMillis();
        return sendEvent(operation, ModificationEventType.DELETE, operation.context())
            .thenApply(r -> operation)
            .whenComplete((o, e) -> record(operation, operation.getIds().size(), started));
    }

    @NonNull
    @Override
    public CompletableFuture<DeleteOperation> handle(@NonNull final DeleteOperation operation) {
        if (isOperationRetryable(operation)) {
            return CompletableFuture.completedFuture(operation);
        }

        long started = System.currentTimeMillis();
        return sendEvent(operation, ModificationEventType.DELETE, operation.context())
            .thenApply(r -> operation)
            .whenComplete((o, e) -> record(operation, operation.getIds().size(), started));
    }

    /**
     * Returns true only when the operation failed, is not marked as the last try, and has
     * PROPERTY_RETRY set to true. For example, a failed operation with RETRY true and LAST_TRY
     * absent gives true, so no event is sent. With LAST_TRY true it gives false, so the failure
     * event goes out. A successful operation always gives false.
     */
    private boolean isOperationRetryable(final Operation<?> operation) {
        if (!operation.isFailed()) {
            return false;
        }

        boolean isLastTry = operation.context()
            .getPropertyOrElse(KafkaContextProperty.PROPERTY_LAST_TRY, false);
        if (isLastTry) {
            return false;
        }

        boolean isRetryable = operation.context()
            .getPropertyOrElse(KafkaContextProperty.PROPERTY_RETRY, false);
        if (isRetryable) {
            log.debug("[KAFKA] Found '{}' property, retry will be initiated so skipping event sending..",
                KafkaContextProperty.PROPERTY_RETRY);
        }
        return isRetryable;
    }

    /**
     * Builds one tag set of schema, operation name and status, and uses it for both meters. For
     * example, a successful update of 3 documents on a schema adds 3 to the counter tagged
     * success, and the elapsed milliseconds go to the timer.
     */
    protected void record(final Operation<?> operation, int amount, long started) {
        long took = System.currentTimeMillis() - started;
        String status = operation.isFailed() ? "fail" : "success";
        String operationTag = operation.name();

        Tags tags = Tags.of(
            "schema", operation.schema(),
            "operation", operationTag,
            "status", status
        );

        // Micrometer returns the existing meter for the same name and tags, so looking it up on
        // each call accumulates values rather than creating new meters.
        registry.counter(METRIC_DOCUMENT, tags).increment(amount);
        registry.timer(METRIC_EVENT, tags).record(took, TimeUnit.MILLISECONDS);
    }

    /**
     * Passes operation.exception() so that the payload describes a failure when one occurred. The
     * origin is read here only for the log line. Every handle method passes operation.context() as
     * the context, so the payload and the headers come from the same context.
     */
    protected CompletableFuture<EventMeta> sendEvent(@NonNull final Operation<?> operation,
                                                     @NonNull final ModificationEventType event,
                                                     @NonNull final UserContext context) {
        Event payload = buildPayload(operation, operation.exception(), context);
        String topic = getEventTopic(operation, event);
        String origin = (String) context.getProperty("_operation_origin");

        log.debug("[KAFKA] Event dispatched of origin '{}' for '{}' to Topic '{}' for {}",
            origin, operation, topic, context);
        // The stored value is cast to Kafka Headers, so anything kept under PROPERTY_HEADERS must
        // be a Headers instance or the cast throws.
        Headers headers = (Headers) operation.context().getProperty(KafkaContextProperty.PROPERTY_HEADERS);
        return producer.send(topic, payload, headers, operation.context());
    }

    protected String getEventTopic(@NonNull final Operation<?> operation,
                                   @NonNull final ModificationEventType event) {
        // The topic depends on the schema and on the output name of the event type, so create and
        // update events on one schema can go to different topics.
        return topicManager.getTopic(operation.schema(), event.getOutput());
    }

    /**
     * Success is judged only by whether the throwable is null, not by operation.isFailed().
     * Document operations get a ModifyEvent carrying the raw result, the set of document ids and a
     * modified time. Deletes carry their ids, and any other operation carries the raw result.
     */
    protected Event buildPayload(final Operation<?> operation,
                                 final Throwable e,
                                 @NonNull final UserContext context) {
        Object result = operation.resultRaw();
        boolean success = e == null;
        String status = success ? "SUCCESSFUL" : "FAILED";

        log.debug("Prepared {} payload for {}", status, context);

        String origin = (String) context.getProperty("_operation_origin");
        if (success) {
            if (operation instanceof DocumentOperation<?> documentOperation) {
                // The value -1 marks that no time has been taken yet. Because the test is modified
                // < 0, the first document's time is kept unless it is negative, in which case the
                // next document's time replaces it. For example, times 100 and 200 give 100. With
                // no documents the value stays -1.
                long modified = -1;
                // The ids go into a set, so duplicate ids in one operation appear once in the
                // event.
                HashSet<String> ids = new HashSet<>(documentOperation.getDocuments().size());
                for (sx.microservices.registry.handlers.Document doc : documentOperation.getDocuments()) {
                    if (modified < 0) {
                        modified = doc.getModified();
                    }
                    ids.add(doc.getId());
                }
                return new ModifyEvent()
                    .setModified(modified)
                    .setDocumentIds(ids)
                    .setData(result)
                    .setSuccess(true)
                    .setOrigin(origin)
                    .setMessage(SUCCESS_MESSAGE);
            } else if (operation instanceof final DeleteOperation deleteOperation) {
                // For a hard delete the data is the list of requested ids, not the raw result.
                return new Event()
                    .setOrigin(origin)
                    .setSuccess(true)
                    .setMessage(SUCCESS_MESSAGE)
                    .setData(deleteOperation.getIds());
            } else if (operation instanceof final DeleteHideOperation deleteHideOperation) {
                return new Event()
                    .setOrigin(origin)
                    .setSuccess(true)
                    .setMessage(SUCCESS_MESSAGE)
                    .setData(deleteHideOperation.getIds());
            }

            // Fallback for any other operation type: the raw result is sent as is.
            return new Event()
                .setOrigin(origin)
                .setSuccess(true)
                .setMessage(SUCCESS_MESSAGE)
                .setData(result);
        } else {
            // The event message is taken from the converted exception, and the data is the input
            // the operation was given.
            RuntimeException exception = convertToRuntimeException(e);
            return new Event()
                .setOrigin(origin)
                .setSuccess(false)
                .setMessage(exception.getMessage())
                .setData(getResultFailed(operation));
        }
    }

    /**
     * Returns the documents or ids that the operation worked on, so the failure event shows what
     * was attempted. Any other operation type gives null.
     */
    private Object getResultFailed(final Operation<?> operation) {
        if (operation instanceof DocumentOperation<?> documentOperation) {
            return documentOperation.getDocuments();
        } else if (operation instanceof final DeleteOperation deleteOperation) {
            return deleteOperation.getIds();
        } else if (operation instanceof final DeleteHideOperation deleteHideOperation) {
            return deleteHideOperation.getIds();
        }
        return null;
    }

    /**
     * Unwraps a single CompletionException layer and keeps the inner exception's message and
     * cause. For example, a CompletionException wrapping an exception with message "x" gives an
     * OperationException with message "x" and that inner exception's own cause.
     */
    private RuntimeException convertToRuntimeException(final Throwable e) {
        if (e == null) {
            return new OperationException("Unknown operation error occurred.");
        }
        Throwable reason = e instanceof CompletionException ? e.getCause() : e;
        return new OperationException(reason.getMessage(), reason.getCause());
    }

    @Override
    public int getOrder() {
        return HandlerPhase.EVENT.getOrder();
    }

    @NonNull
    @Override
    public HandlerStage stage() {
        // Runs after the storage call, which is why an operation can already be failed when it
        // reaches this handler.
        return HandlerStage.AFTER;
    }

    @Override
    public boolean support(@NonNull final String schemaName) {
        // Delegates the per-schema choice to the configured schema filter, which receives this
        // class's logger.
        return eventsConfig.getSchemas().support(schemaName, log);
    }

    public StorageModificationKafkaEventHandler(final RegistryKafkaEventsProperties eventsConfig,
                                                final EventProducer producer,
                                                final TopicManager topicManager,
                                                final MeterRegistry registry) {
        this.eventsConfig = eventsConfig;
        this.producer = producer;
        this.topicManager = topicManager;
        this.registry = registry;
    }

}
