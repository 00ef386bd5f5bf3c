// Stand-in for the registry framework (not in this repository): the documents of one schema, kept in memory. Each operation
// is checked and done at once; then the AFTER-stage handlers that support the schema run in their order, as the registry runs
// them, on a failed operation too. A refused operation (unknown id, id in use) throws its error after its handlers are started.
package sx.microservices.framework.storage;

import io.micronaut.context.BeanContext;
import io.micronaut.core.order.OrderUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import sx.microservices.framework.error.ConflictException;
import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.DeleteHandler;
import sx.microservices.registry.handlers.contract.DeleteHideHandler;
import sx.microservices.registry.handlers.contract.Handler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.UnlinkHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteHideOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteOperation;
import sx.microservices.registry.handlers.contract.operation.Operation;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;
import sx.microservices.registry.handlers.contract.operation.UnlinkOperation;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;
import sx.microservices.registry.handlers.security.UserContext;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Storage<T extends Document> {

    private final String schema;
    private final Class<T> type;
    private final BeanContext context;
    private final Map<String, T> documents = new LinkedHashMap<>();
    private final Set<String> hidden = new HashSet<>();

    public Storage(final String schema, final Class<T> type, final BeanContext context) {
        this.schema = schema;
        this.type = type;
        this.context = context;
    }

    public String schema() {
        return schema;
    }

    public Class<T> type() {
        return type;
    }

    /**
     * The stored document, unless it is unknown or hidden.
     */
    public synchronized Optional<T> find(final String id) {
        return hidden.contains(id) ? Optional.empty() : Optional.ofNullable(documents.get(id));
    }

    /**
     * Documents without an id get a new one; an id that is stored already refuses the whole batch.
     */
    public CompletableFuture<Collection<T>> create(final Collection<T> created, final UserContext userContext) {
        return run(new CreateOperation<>(schema, created, userContext), CreateHandler.class, CreateHandler::handle, () -> {
            Set<String> ids = new HashSet<>();
            for (T document : created) {
                if (document.getId() == null) {
                    document.setId(UUID.randomUUID().toString());
                }
                if (documents.containsKey(document.getId()) || !ids.add(document.getId())) {
                    throw new ConflictException("Document '" + document.getId() + "' already exists in '" + schema + "'");
                }
            }
            return store(created);
        });
    }

    /**
     * Creates or replaces each document.
     */
    public CompletableFuture<Collection<T>> save(final Collection<T> saved, final UserContext userContext) {
        return run(new SaveOperation<>(schema, saved, userContext), SaveHandler.class, SaveHandler::handle, () -> {
            saved.stream().filter(document -> document.getId() == null)
                    .forEach(document -> document.setId(UUID.randomUUID().toString()));
            hidden.removeAll(saved.stream().map(Document::getId).toList());
            return store(saved);
        });
    }

    /**
     * Sets the given fields on stored documents.
     */
    public CompletableFuture<Collection<T>> update(final Collection<T> updated, final UserContext userContext) {
        return run(new UpdateOperation<>(schema, updated, userContext), UpdateHandler.class, UpdateHandler::handle, () -> {
            List<T> stored = requireStored(updated.stream().map(Document::getId).toList());
            updated.forEach(document -> documents.get(document.getId()).getFields().putAll(document.getFields()));
            return touch(updated, stored);
        });
    }

    /**
     * Removes the fields that the given documents name from stored documents.
     */
    public CompletableFuture<Collection<T>> unlink(final Collection<T> unlinked, final UserContext userContext) {
        return run(new UnlinkOperation<>(schema, unlinked, userContext), UnlinkHandler.class, UnlinkHandler::handle, () -> {
            List<T> stored = requireStored(unlinked.stream().map(Document::getId).toList());
            unlinked.forEach(document -> documents.get(document.getId()).getFields().keySet()
                    .removeAll(document.getFields().keySet()));
            return touch(unlinked, stored);
        });
    }

    public CompletableFuture<Collection<String>> delete(final Collection<String> ids, final UserContext userContext) {
        return run(new DeleteOperation(schema, ids, userContext), DeleteHandler.class, DeleteHandler::handle, () -> {
            requireStored(ids);
            documents.keySet().removeAll(ids);
            return ids;
        });
    }

    /**
     * Keeps the documents, hidden: find, update, unlink and the deletes no longer see them, save brings them back, and
     * create still counts their ids as in use.
     */
    public CompletableFuture<Collection<String>> deleteHide(final Collection<String> ids, final UserContext userContext) {
        return run(new DeleteHideOperation(schema, ids, userContext), DeleteHideHandler.class, DeleteHideHandler::handle, () -> {
            requireStored(ids);
            hidden.addAll(ids);
            return ids;
        });
    }

    private <O extends Operation<?>, H extends Handler, R> CompletableFuture<R> run(
            final O operation, final Class<H> contract, final BiFunction<H, O, CompletableFuture<O>> handle,
            final Supplier<R> work) {
        RuntimeException failure = null;
        synchronized (this) {
            try {
                operation.complete(work.get());
            } catch (RuntimeException e) {
                operation.fail(e);
                failure = e;
            }
        }
        CompletableFuture<O> handled = CompletableFuture.completedFuture(operation);
        for (H handler : context.getBeansOfType(contract).stream()
                .filter(h -> h.stage() == HandlerStage.AFTER && h.support(schema)).sorted(OrderUtil.COMPARATOR).toList()) {
            handled = handled.thenCompose(o -> handle.apply(handler, o));
        }
        if (failure != null) {
            throw failure;
        }
        return handled.thenApply(o -> (R) o.resultRaw());
    }

    private List<T> requireStored(final Collection<String> ids) {
        List<T> stored = ids.stream().map(id -> hidden.contains(id) ? null : documents.get(id)).toList();
        if (stored.contains(null)) {
            throw new NotFoundException("Some of the documents " + ids + " do not exist in '" + schema + "'");
        }
        return stored;
    }

    private Collection<T> store(final Collection<T> stored) {
        stored.forEach(document -> documents.put(document.getId(), document));
        return touch(stored, stored);
    }

    /**
     * Stamps the given and the stored documents with the time of the change; answers the stored ones.
     */
    private <C extends Collection<T>> C touch(final Collection<T> given, final C stored) {
        long now = System.currentTimeMillis();
        given.forEach(document -> document.setModified(now));
        stored.forEach(document -> document.setModified(now));
        return stored;
    }
}
