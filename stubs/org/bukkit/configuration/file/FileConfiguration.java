// Stand-in for the Bukkit API's FileConfiguration: flat YAML through SnakeYAML, its values over the plug-in's own defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean copyDefaults;

    public class Options {
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    public FileConfiguration(InputStream defaultsIn, File file) {
        // A malformed config.yml throws out of this constructor, whereas Bukkit's getConfig logs
        // the load failure and goes on with the defaults.
        try (defaultsIn) {
            load(defaults, new Yaml().load(defaultsIn));
            if (file.exists())
                load(values, new Yaml().load(Files.readString(file.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void load(Map<String, Object> map, Map<String, Object> read) {
        if (read != null)
            map.putAll(read);
    }

    public Options options() {
        return new Options();
    }

    private Object get(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public void save(String file) throws IOException {
        Map<String, Object> saved = new LinkedHashMap<>();
        if (copyDefaults)
            saved.putAll(defaults);
        saved.putAll(values);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Path path = Path.of(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, new Yaml(options).dump(saved));
    }
}
