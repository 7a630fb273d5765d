package net.zenvevik.android.application;

import net.zenvevik.android.helpers.config.AppConfig;
import net.zenvevik.android.utils.DevelopmentUtils;
import net.zenvevik.android.utils.Logger;

/**
 * The name the app's classes use for BaseApplication. Before BaseApplication starts, it takes the
 * debug mode from the app's optional cfg_debug_mode flag (AppConfig).
 */
public class MRApplicationBase extends BaseApplication {

    @Override
    public void onCreate() {
        DevelopmentUtils.setDebugMode(AppConfig.debugMode(this));
        Logger.setLoggingEnabled(DevelopmentUtils.isInDebugMode());
        super.onCreate();
    }
}
