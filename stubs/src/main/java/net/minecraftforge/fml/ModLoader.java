// Stand-in for Forge's mod loader: finds the mod through META-INF/mods.toml and its @Mod class, constructs it once per JVM, registers its event subscribers and fires its registry events.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final IEventBus MOD_EVENT_BUS = IEventBus.create();
    private static Dist dist = Dist.CLIENT;
    private static Path gameDir = Path.of(".");
    private static String modId;

    private ModLoader() {
    }

    public static Dist dist() {
        return dist;
    }

    public static Path gameDir() {
        return gameDir;
    }

    public static String modId() {
        return modId;
    }

    public static IEventBus modEventBus() {
        return MOD_EVENT_BUS;
    }

    /**
     * Loads the mod on this side with its config read from gameDir/config; later calls do nothing.
     */
    public static synchronized void load(Dist side, Path directory) {
        if (modId != null) {
            return;
        }
        dist = side;
        gameDir = directory;
        try {
            Path modsToml = Path.of(ModLoader.class.getClassLoader().getResource("META-INF/mods.toml").toURI());
            Config mods = new TomlParser().parse(modsToml, FileNotFoundAction.THROW_ERROR);
            modId = mods.<List<Config>>get("mods").get(0).get("modId");

            Class<?> modClass = null;
            List<Class<?>> subscribers = new ArrayList<>();
            for (Class<?> annotated : annotatedClasses(modsToml.getParent().getParent())) {
                Mod mod = annotated.getAnnotation(Mod.class);
                Mod.EventBusSubscriber subscriber = annotated.getAnnotation(Mod.EventBusSubscriber.class);
                if (mod != null && mod.value().equals(modId)) {
                    modClass = annotated;
                } else if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(side)) {
                    subscribers.add(annotated);
                }
            }
            if (modClass == null) {
                throw new IllegalStateException("No @Mod class for " + modId);
            }
            modClass.getConstructor().newInstance();
            // Subscribers always go on the game bus here, because this stub's EventBusSubscriber
            // has no bus option, unlike Forge's.
            subscribers.forEach(MinecraftForge.EVENT_BUS::register);
            // Forge posts a RegisterEvent for every registry; this stub posts one only for these
            // four, in this order.
            for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.CREATIVE_MODE_TAB)) {
                MOD_EVENT_BUS.post(new RegisterEvent(registry));
            }
        } catch (ReflectiveOperationException | java.net.URISyntaxException | IOException error) {
            throw new IllegalStateException("Could not load the mod", error);
        }
    }

    /**
     * The classes under root whose constant pool names the @Mod annotations, as the game's class
     * scan finds them.
     */
    private static List<Class<?>> annotatedClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                // Forge reads annotations through its class scan, while this stub only searches
                // each class file's bytes for the annotation's name.
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod")) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ModLoader.class.getClassLoader()));
                }
            }
        }
        return classes;
    }
}
