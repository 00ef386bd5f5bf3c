// Stand-in for the registry framework (not in this repository): holds only while a schema is being configured.
package sx.microservices.framework.service.configurator.system;

import io.micronaut.context.condition.Condition;
import io.micronaut.context.condition.ConditionContext;

public class ConfiguratorPhaseCondition implements Condition {

    @Override
    public boolean matches(final ConditionContext context) {
        return context.getBean(ConfiguratorPhaseContext.class).getSchema() != null;
    }
}
