/*
 * Reads a config file through a Configurate loader, maps its root node onto an object of the given
 * class, and writes that object back the same way. save reuses the node kept by the last load, so
 * load must run before the first save. reload chains the two and saves only when load succeeded.
 * Errors in either step are logged and not rethrown, and load reports them by returning false.
 */
package pw.aaron1011.servermonitor.sponge.data;

import com.google.common.reflect.TypeToken;

import java.util.function.Supplier;

import ninja.leaping.configurate.ConfigurationNode;
import ninja.leaping.configurate.ConfigurationOptions;
import ninja.leaping.configurate.commented.CommentedConfigurationNode;
import ninja.leaping.configurate.loader.ConfigurationLoader;

import pw.aaron1011.servermonitor.sponge.ServerMonitorSponge;

public class ConfigFileManager<T> {

    private final ConfigurationLoader<CommentedConfigurationNode> loader;
    private ConfigurationNode node;
    private T config;
    private Class<T> type;
    private final ConfigurationOptions options;

    public ConfigFileManager(ConfigurationLoader<CommentedConfigurationNode> loader, ConfigurationOptions options,
            Class<T> type) {
        this.loader = loader;
        this.options = options;
        this.type = type;
    }

    public T getPluginConfig() {
        return this.config;
    }

    /**
     * A successful load is saved at once, writing any defaults filled in during load to the file.
     */
    public void reload(boolean notify) {
        if (load(notify)) {
            save();
        }
    }

    public boolean load(boolean notify) {
        try {
            node = loader.load(options);
            // If the node holds no value, a new instance from the class's no-argument constructor
            // is used. A constructor failure is wrapped and caught below, so load returns false
            // and config keeps its previous value.
            config = this.node.getValue(TypeToken.of(type), (Supplier<T>) () -> {
                try {
                    return type.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });

            checkConfig();
            return true;
        } catch (Exception e) {
            ServerMonitorSponge.INSTANCE.logger.error("Error reloading config file!", e);
            return false;
        }
    }

    public void save() {
        try {
            this.node.setValue(TypeToken.of(type), config);
            this.loader.save(this.node);
        } catch (Exception e) {
            ServerMonitorSponge.INSTANCE.logger.error("Failed to save config file", e);
        }
    }

    public void checkConfig() {
    }

}
