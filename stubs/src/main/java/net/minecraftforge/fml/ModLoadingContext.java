// Stand-in for Forge's ModLoadingContext: registering a config reads it from the game folder at once.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        spec.load(ModLoader.gameDir().resolve("config").resolve(ModLoader.modId() + "-" + type.extension() + ".toml"));
    }
}
