// Stand-in host part: loads each registered mod config from <config>/<file>.toml, writing defaults when it is missing.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

public final class ModConfigs {
    private ModConfigs() {
    }

    public static Path fileOf(ModConfig config) {
        // Every config type resolves under the config folder here, while the loader keeps server
        // configs in the world's serverconfig folder.
        return FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
    }

    /** Reads the file (or nothing), fills in defaults, writes it back when anything changed and hands it to the spec. */
    public static void load(ModConfig config) {
        Path file = fileOf(config);
        CommentedConfig data = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        try {
            if (Files.isRegularFile(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    new TomlParser().parse(reader, data, ParsingMode.REPLACE);
                }
            }
            boolean changed = config.getSpec().correct(data);
            if (changed || !Files.isRegularFile(file)) {
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    new TomlWriter().write(data, writer);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
        config.getSpec().acceptConfig(data);
    }
}
