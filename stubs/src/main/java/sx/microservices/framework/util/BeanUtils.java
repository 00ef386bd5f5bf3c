// Stand-in for the registry framework (not in this repository).
package sx.microservices.framework.util;

import io.micronaut.aop.Intercepted;

public final class BeanUtils {

    private BeanUtils() {
    }

    /**
     * The class a Micronaut AOP proxy was made from, or the class itself when it is no proxy.
     */
    public static Class<?> getBeanOriginal(final Class<?> type) {
        return Intercepted.class.isAssignableFrom(type) ? type.getSuperclass() : type;
    }
}
