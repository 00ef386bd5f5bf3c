/*
 * Holds a collection of string ids, set by the constructor or a chained setter; the no-argument
 * constructor leaves it null.
 */
package sx.microservices.registry.module.kafka.api.model.dto;

import java.util.Collection;

public class DeleteEvent {

    private Collection<String> ids;

    public Collection<String> getIds() {
        return ids;
    }

    public DeleteEvent setIds(final Collection<String> ids) {
        this.ids = ids;
        return this;
    }

    public DeleteEvent(final Collection<String> ids) {
        this.ids = ids;
    }

    public DeleteEvent() {
    }

}
