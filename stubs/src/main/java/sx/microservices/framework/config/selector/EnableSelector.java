// Stand-in for the registry framework (not in this repository): an on/off switch that settings bind.
package sx.microservices.framework.config.selector;

public class EnableSelector {

    private boolean enabled;

    public EnableSelector(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
