// Stand-in for the registry's handler API (not in this repository): what handlers see of a document.
package sx.microservices.registry.handlers;

public interface Document {

    String getId();

    long getModified();
}
