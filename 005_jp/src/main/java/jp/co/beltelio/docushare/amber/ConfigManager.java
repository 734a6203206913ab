package jp.co.beltelio.docushare.amber;

import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Class ConfigManager
 */
public class ConfigManager {
    /**
     * Created eagerly when the class loads, so every caller shares one DSConfig.
     */
    private static ConfigManager configManager = new ConfigManager();
    private DSConfig dsconfig;

    /**
     * Get ConfigManager instance.
     *
     * @return ConfigManager
     */
    public static ConfigManager getInstance() {
        return configManager;
    }

    /**
     * The constructor.
     */
    ConfigManager() {
        // The package-private constructor means extra instances can only be made inside this
        // package.
        dsconfig = new DSConfig();
    }

    /**
     * Get DSConfig object.
     *
     * @return DSConfig
     */
    public DSConfig getDSConfig() {
        return dsconfig;
    }
}
