// Stand-in for the registry framework (not in this repository): one in-memory storage per schema that SchemaManager knows.
package sx.microservices.framework.service.registry;

import io.micronaut.context.BeanContext;

import jakarta.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;

import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.Storage;

@Singleton
public class StorageRegistry {

    private final Map<String, Storage<Document>> storages = new ConcurrentHashMap<>();
    private final SchemaManager schemaManager;
    private final BeanContext context;

    public StorageRegistry(final SchemaManager schemaManager, final BeanContext context) {
        this.schemaManager = schemaManager;
        this.context = context;
    }

    public Storage<Document> findOrThrow(final String schemaName) {
        Schema schema = schemaManager.getSchema(schemaName)
                .orElseThrow(() -> new NotFoundException("No storage for schema '" + schemaName + "'"));
        return storages.computeIfAbsent(schema.getName(), name -> new Storage<>(name, Document.class, context));
    }
}
