/*
 * Builds Kafka naming values from the application name. The constructor derives a service prefix
 * from micronaut.application.name, and configuration can replace that prefix and set tenant and
 * tenant-group prefixes. getServiceName and getStoragePrefix return the application name when the
 * service prefix is empty.
 */
package sx.microservices.registry.module.kafka.api.config;

import io.micronaut.context.annotation.ConfigurationProperties;
import io.micronaut.context.annotation.Property;
import io.micronaut.core.util.StringUtils;

@ConfigurationProperties("registry.kafka")
public class RegistryKafkaProperties {
    private final String appName;
    private String servicePrefix;
    private String tenantPrefix = "";
    private String tenantGroupPrefix = "";

    public RegistryKafkaProperties(@Property(name = "micronaut.application.name") String appName) {
        this.appName = appName;
        // Hyphens become dots, so my-app gives my.app. A null application name throws
        // NullPointerException here.
        this.servicePrefix = appName.replace("-", ".");
    }

    public String getServiceName() {
        // If the service prefix is set to an empty string or null, the raw application name is
        // returned, with its hyphens kept.
        return StringUtils.isEmpty(servicePrefix) ? appName : servicePrefix;
    }

    public String getStoragePrefix() {
        // With tenantPrefix t1. and servicePrefix my.app the result is t1.my.app. With an empty
        // service prefix the result is t1. followed by the application name, for example
        // t1.my-app.
        return StringUtils.isEmpty(servicePrefix) ? tenantPrefix + getServiceName() : tenantPrefix + servicePrefix;
    }

    public String getAppName() {
        return appName;
    }

    public String getServicePrefix() {
        return servicePrefix;
    }

    public String getTenantPrefix() {
        return tenantPrefix;
    }

    public String getTenantGroupPrefix() {
        return tenantGroupPrefix;
    }

    public void setServicePrefix(final String servicePrefix) {
        this.servicePrefix = servicePrefix;
    }

    public void setTenantPrefix(final String tenantPrefix) {
        this.tenantPrefix = tenantPrefix;
    }

    public void setTenantGroupPrefix(final String tenantGroupPrefix) {
        this.tenantGroupPrefix = tenantGroupPrefix;
    }
}
