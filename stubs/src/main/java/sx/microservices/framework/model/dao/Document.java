// Stand-in for the registry framework (not in this repository): a stored document, its id, its modified time and its other JSON fields.
package sx.microservices.framework.model.dao;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

public class Document implements sx.microservices.registry.handlers.Document {

    private String id;
    private long modified;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    @Override
    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public long getModified() {
        return modified;
    }

    public void setModified(final long modified) {
        this.modified = modified;
    }

    @JsonAnyGetter
    public Map<String, Object> getFields() {
        return fields;
    }

    @JsonAnySetter
    public void setField(final String name, final Object value) {
        fields.put(name, value);
    }
}
