// Stand-in for FML's IConfigSpec: what the host needs from a config spec to fill it from a TOML file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Puts defaults (and comments) where the config lacks a value or holds an invalid one; true if it changed. */
    boolean correct(CommentedConfig config);

    /** Hands the loaded (already corrected) config to the spec; null unloads it. */
    void acceptConfig(CommentedConfig config);
}
