package gms.telemetry.result;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class RootTelemetryManager {
    /**
     * One shared instance, handed out on every reset to the default.
     */
    private static final RootTelemetryConfiguration defaultConfig = new RootTelemetryConfiguration(0, false, false, 0, 0);
    private static RootTelemetryManager instance;

    private RootTelemetryConfiguration config;

    private RootTelemetryManager() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still get a single instance.
     */
    public static synchronized RootTelemetryManager getInstance() {
        if (instance == null) {
            instance = new RootTelemetryManager();
        }
        return instance;
    }

    /**
     * Unsynchronized read; null until the first setConfig call.
     */
    public RootTelemetryConfiguration getConfig() {
        return this.config;
    }

    /**
     * A null configuration resets to the default; otherwise the new one is only
     * taken when there is none yet or its version is higher than the current one.
     */
    public final synchronized void setConfig(RootTelemetryConfiguration configuration) {
        RootTelemetryConfiguration curConfig;
        if (configuration == null) {
            // A reset applies even when the current version is higher than the default's.
            this.config = defaultConfig;
        } else if ((curConfig = this.config) == null || curConfig.getVersion() < configuration.getVersion()) {
            this.config = configuration;
        }
    }
}
