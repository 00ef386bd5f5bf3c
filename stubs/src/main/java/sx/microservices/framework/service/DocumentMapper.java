// Stand-in for the registry framework (not in this repository): JSON to documents with Jackson, and validation of documents
// against the Avro schema that SchemaManager holds.
package sx.microservices.framework.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.StreamSupport;

import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.error.ConvertException;
import sx.microservices.framework.service.schema.SchemaManager;

@Singleton
public class DocumentMapper {

    private final ObjectMapper objectMapper;
    private final SchemaManager schemaManager;

    public DocumentMapper(final ObjectMapper objectMapper, final SchemaManager schemaManager) {
        this.objectMapper = objectMapper;
        this.schemaManager = schemaManager;
    }

    /**
     * The elements of a JSON array, each as JSON.
     */
    public Collection<String> unwrap(final String data) {
        JsonNode array = read(data);
        if (!array.isArray()) {
            throw new ConvertException("Payload is not a JSON array", null);
        }
        List<String> elements = new ArrayList<>(array.size());
        array.forEach(element -> elements.add(element.toString()));
        return elements;
    }

    public <T> T convert(final String data, final Class<T> type) {
        try {
            return objectMapper.readValue(data, type);
        } catch (JsonProcessingException e) {
            throw new ConvertException("Payload is not a valid " + type.getSimpleName() + ": " + e.getOriginalMessage(), e);
        }
    }

    public <T> Collection<T> convert(final Collection<String> data, final Class<T> type, final String schema) {
        List<T> documents = new ArrayList<>(data.size());
        data.forEach(json -> documents.add(convert(json, type)));
        return documents;
    }

    /**
     * Every document must be an object that the schema's record accepts: each field present with a value of its type, or
     * left out when the field has a default. Fields that the schema does not name pass.
     */
    public <T> Collection<T> validateAndConvert(final Collection<String> data, final Class<T> type, final String schema) {
        Schema avro = schemaManager.getSchema(schema)
                .orElseThrow(() -> new AvroException("No Avro schema '" + schema + "' to validate against"));
        for (String json : data) {
            JsonNode document = read(json);
            if (!document.isObject()) {
                throw new AvroException("Document is not a '" + avro.getName() + "' record: " + json);
            }
            for (Schema.Field field : avro.getFields()) {
                if (!matches(field, document)) {
                    throw new AvroException("Field '" + field.name() + "' does not match Avro schema '" + avro.getName() + "'");
                }
            }
        }
        return convert(data, type, schema);
    }

    public Optional<String> tryJson(final Object value) {
        try {
            return Optional.of(objectMapper.writeValueAsString(value));
        } catch (JsonProcessingException e) {
            return Optional.empty();
        }
    }

    private JsonNode read(final String json) {
        try {
            return objectMapper.readTree(json);
        } catch (JsonProcessingException e) {
            throw new ConvertException("Payload is not valid JSON: " + e.getOriginalMessage(), e);
        }
    }

    private static boolean matches(final Schema schema, final JsonNode value) {
        JsonNode node = value == null ? NullNode.getInstance() : value;
        return switch (schema.getType()) {
            case NULL -> node.isNull();
            case BOOLEAN -> node.isBoolean();
            case INT -> node.isIntegralNumber() && node.canConvertToInt();
            case LONG -> node.isIntegralNumber() && node.canConvertToLong();
            case FLOAT, DOUBLE -> node.isNumber();
            case STRING, BYTES, FIXED -> node.isTextual();
            case ENUM -> node.isTextual() && schema.hasEnumSymbol(node.asText());
            case ARRAY -> node.isArray()
                    && StreamSupport.stream(node.spliterator(), false).allMatch(e -> matches(schema.getElementType(), e));
            case MAP -> node.isObject()
                    && StreamSupport.stream(node.spliterator(), false).allMatch(e -> matches(schema.getValueType(), e));
            case RECORD -> node.isObject() && schema.getFields().stream().allMatch(field -> matches(field, node));
            case UNION -> schema.getTypes().stream().anyMatch(t -> matches(t, node));
        };
    }

    private static boolean matches(final Schema.Field field, final JsonNode record) {
        return record.has(field.name()) ? matches(field.schema(), record.get(field.name())) : field.hasDefaultValue();
    }
}
