// Stand-in for Forge 47: ModLoadingContext.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final Map<ForgeConfigSpec, ModConfig.Type> configs = new LinkedHashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.put(spec, type);
    }

    /** Loads every registered config from config/<modId>-<type>.toml (written with defaults when absent). */
    public void loadConfigs(String modId) {
        // Forge loads SERVER configs per world from serverconfig; here every type comes from
        // config.
        configs.forEach((spec, type) -> spec.load(FMLPaths.CONFIGDIR.get()
                .resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml")));
    }
}
