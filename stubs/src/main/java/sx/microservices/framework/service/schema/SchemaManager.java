// Stand-in for the registry framework (not in this repository): the Avro schemas of the .avsc files in the folder that
// registry.schema.folder names, found by name ignoring case.
package sx.microservices.framework.service.schema;

import io.micronaut.context.annotation.Property;
import io.micronaut.core.annotation.Nullable;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.apache.avro.Schema;

@Singleton
public class SchemaManager {

    private final Map<String, Schema> schemas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public SchemaManager(@Nullable @Property(name = "registry.schema.folder") final String folder) {
        if (folder == null) {
            return;
        }
        try (Stream<Path> files = Files.list(Path.of(folder))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".avsc")).sorted()::iterator) {
                Schema schema = new Schema.Parser().parse(file.toFile());
                schemas.put(schema.getName(), schema);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<Schema> getSchema(final String name) {
        return Optional.ofNullable(schemas.get(name));
    }

    public Collection<Schema> getSchemas() {
        return schemas.values();
    }
}
