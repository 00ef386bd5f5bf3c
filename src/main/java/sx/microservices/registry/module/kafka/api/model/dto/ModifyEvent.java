/*
 * Adds a collection of document ids and a long modified value to Event; its setters return
 * ModifyEvent, so calling them before the inherited setters keeps the chain typed.
 */
package sx.microservices.registry.module.kafka.api.model.dto;

import java.util.Collection;

public class ModifyEvent extends Event {

    private Collection<String> documentIds;
    private long modified;

    public Collection<String> getDocumentIds() {
        return documentIds;
    }

    public long getModified() {
        return modified;
    }

    public ModifyEvent setDocumentIds(final Collection<String> documentIds) {
        this.documentIds = documentIds;
        return this;
    }

    public ModifyEvent setModified(final long modified) {
        this.modified = modified;
        return this;
    }

}
