// Stand-in for the registry framework (not in this repository): selects schemas by name, ignoring case.
package sx.microservices.framework.config.selector;

import java.util.Set;

import org.slf4j.Logger;

/**
 * An excluded schema is never selected; a non-empty only-set selects just its schemas; otherwise
 * every schema is selected when enabled by default.
 */
public class SchemaDefaultSelector {

    private boolean enabledByDefault;
    private Set<String> only = Set.of();
    private Set<String> exclude = Set.of();

    public SchemaDefaultSelector(final boolean enabledByDefault) {
        this.enabledByDefault = enabledByDefault;
    }

    public void setEnabledByDefault(final boolean enabledByDefault) {
        this.enabledByDefault = enabledByDefault;
    }

    public void setOnly(final Set<String> only) {
        this.only = only;
    }

    public void setExclude(final Set<String> exclude) {
        this.exclude = exclude;
    }

    public boolean support(final String schema, final Logger log) {
        boolean supported = !contains(exclude, schema) && (only.isEmpty() ? enabledByDefault : contains(only, schema));
        if (!supported) {
            log.debug("Schema '{}' is not selected", schema);
        }
        return supported;
    }

    private static boolean contains(final Set<String> names, final String schema) {
        return names.stream().anyMatch(schema::equalsIgnoreCase);
    }
}
