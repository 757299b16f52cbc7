package com.example.datacenter;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration of config keys that moved between sections when the config was
 * reorganised into topic sections (2.0.0). Old keys are moved to their new paths,
 * either in an already parsed config or by rewriting the config file directly.
 */
public final class ConfigMigration {
    /**
     * Old keys move to new paths in the same file; a key left at an old path is no longer a
     * current option once the file has been rewritten.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigMigration.class);

    /** old dotted path -> new dotted path */
    public static final Map<String, String> RENAMES = new LinkedHashMap<>();
    static {
        // grouped machine tuning under [machines]
        RENAMES.put("assemblyLine.ticksPerPart", "machines.assemblyLineTicksPerPart");
        RENAMES.put("assemblyLine.energyPerTick", "machines.assemblyLineEnergyPerTick");
        RENAMES.put("grade.powerFactorSelect", "machines.gradePowerFactorSelect");
        RENAMES.put("grade.powerFactorPrime", "machines.gradePowerFactorPrime");
        // prebuilt servers tuning under [machines]
        RENAMES.put("prebuilt.wearRatePercent", "machines.prebuiltWearRatePercent");
        RENAMES.put("prebuilt.fullPerformanceAbovePermille", "machines.prebuiltFullPerformanceAbovePermille");
        RENAMES.put("prebuilt.minPerformancePercent", "machines.prebuiltMinPerformancePercent");
        RENAMES.put("prebuilt.overclockWearPercent", "machines.prebuiltOverclockWearPercent");
        RENAMES.put("prebuilt.exchangeAtWearPermille", "machines.prebuiltExchangeAtWearPermille");
        // economy tuning -> [economy]
        RENAMES.put("market.depthImpact", "economy.marketDepthImpact");
        RENAMES.put("grid.priceMultiplier", "economy.gridPriceMultiplier");
        // endgame -> [mining]
        RENAMES.put("endgame.milestoneScale", "mining.milestoneScale");
        // grid section -> [power]
        RENAMES.put("grid.siteCapacityKw", "power.gridSiteCapacityKw");
        RENAMES.put("grid.connectionKw", "power.gridConnectionKw");
        // network section -> hosting
        RENAMES.put("network.hostingCustomerLoad", "hosting.customerLoad");
        // refrigerant section -> [room]
        RENAMES.put("refrigerant.maxBlocksPerNet", "room.refrigerantMaxBlocksPerNet");
        // staff section -> staff
        RENAMES.put("partsDepot.autoStockPercent", "staff.depotAutoStockPercent");
        RENAMES.put("partsDepot.maxStockPerPart", "staff.depotMaxStockPerPart");
        RENAMES.put("serviceContract.enabled", "staff.serviceContractEnabled");
        RENAMES.put("serviceContract.feePerServerCents", "staff.serviceContractFeePerServerCents");
        RENAMES.put("serviceContract.partPricePercent", "staff.serviceContractPartPricePercent");
        RENAMES.put("serviceContract.signupDays", "staff.serviceContractSignupDays");
        RENAMES.put("serviceContract.responseTicks", "staff.serviceContractResponseTicks");
        // features section -> features
        RENAMES.put("debug.machineLog", "features.machineDebugLog");
        RENAMES.put("economy.greenPremium", "features.greenPremium");
        RENAMES.put("economy.loadCurve", "features.loadCurve");
        RENAMES.put("incidents.enabled", "features.incidents");
        RENAMES.put("incidents.frequency", "features.incidentFrequency");
        RENAMES.put("machines.heatEnabled", "features.heat");
        RENAMES.put("machines.dustEnabled", "features.dust");
        RENAMES.put("machines.evaporativeCooling", "features.evaporativeCooling");
        RENAMES.put("politics.enabled", "features.politics");
        RENAMES.put("politics.frequency", "features.politicsFrequency");
        RENAMES.put("software.enabled", "features.software");
        RENAMES.put("startup.giveStarterKit", "features.starterKit");
        RENAMES.put("startup.starterKitCommand", "features.starterKitCommand");
    }

    private ConfigMigration() {}

    /** true if the (dot-joined) key exists in the spec - i.e. it is a current option */
    public static boolean specHas(String path) {
        return Config.SPEC.getSpec().contains(path);
    }

    /** Applies all renames to a parsed config; returns true if anything changed. */
    public static boolean migrate(com.electronwill.nightconfig.core.Config config) {
        boolean changed = false;
        for (Map.Entry<String, String> rename : RENAMES.entrySet()) {
            String from = rename.getKey();
            if (!config.contains(from)) {
                continue;
            }
            Object value = config.get(from);
            // If the new path already holds a value, that value wins and the old one is dropped.
            // It still counts as a change, because the old key is removed.
            if (!config.contains(rename.getValue())) {
                config.set(rename.getValue(), value);
            }
            config.remove(from);
            // Removing the old key may leave its section empty, so it runs after every single move
            // and not once at the end.
            removeEmptyParents(config, from);
            changed = true;
        }
        return changed;
    }

    /** Cleans up now-empty sections ([assemblyLine], [grid], ...) so no empty headers remain. */
    private static void removeEmptyParents(com.electronwill.nightconfig.core.Config config, String path) {
        String parent = path;
        int dot;
        // Walks up one level at a time. For example, "a.b.c" checks "a.b" and then "a", and stops
        // at the first level that is not a table or still has entries. A section holding a new
        // path is never removed.
        while ((dot = parent.lastIndexOf('.')) > 0) {
            parent = parent.substring(0, dot);
            Object table = config.get(parent);
            if (!(table instanceof com.electronwill.nightconfig.core.Config inner) || !inner.isEmpty()) {
                return;
            }
            config.remove(parent);
        }
    }

    /**
     * Rewrites the file on disk if it still contains old keys. Safe to call repeatedly:
     * no-op when there is nothing to migrate, and never touches a file it cannot parse.
     * Returns true when the file was changed.
     */
    public static boolean migrateFile(Path file) {
        if (!Files.isRegularFile(file)) {
            return false;
        }
        // For example, "server.toml" gets the copy "server.toml.pre-2.0.bak" next to it.
        Path backup = file.resolveSibling(file.getFileName() + ".pre-2.0.bak");
        try {
            // A parse error is a RuntimeException and is caught below, before anything is written,
            // so such a file is left as it is.
            CommentedConfig commented = new TomlParser()
                    .parse(file, FileNotFoundAction.THROW_ERROR, StandardCharsets.UTF_8);
            // Returns before any backup or temp file is created when no old key is present.
            if (!migrate(commented)) {
                return false;
            }
            try {
                // An existing backup is kept, so later runs never replace the first copy.
                if (!Files.exists(backup)) {
                    Files.copy(file, backup);
                }
                // write to a temp file and swap it in, so the live file is never half-written
                Path temp = file.resolveSibling(file.getFileName() + ".tmp");
                // REPLACE overwrites a temp file left behind by an earlier run.
                new TomlWriter().write(commented, temp, WritingMode.REPLACE, StandardCharsets.UTF_8);
                try {
                    Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    // Fallback for file systems without atomic rename; this move replaces the file
                    // but is not atomic.
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException | RuntimeException e) {
                // the old values were not moved on disk; the backup copy is the manual fallback
                LOGGER.error("Data Center: could NOT rewrite the config {} to the 2.0.0 sections ({}). "
                                + "Old values may be lost when the config loads; the original is kept in {} "
                                + "(if that copy exists).",
                        file, e.toString(), backup);
                return false;
            }
            LOGGER.info("Data Center: moved old config keys to the 2.0.0 sections in {} "
                    + "(copy of the old file: {})", file.getFileName(), backup.getFileName());
            return true;
        } catch (RuntimeException e) {
            LOGGER.warn("Data Center: could not migrate {}: {}", file.getFileName(), e.toString());
            return false;
        }
    }
}
