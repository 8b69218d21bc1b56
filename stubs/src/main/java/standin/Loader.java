// Stand-in for the NeoForge mod loader (FML): finds the @Mod classes and event subscribers on the class
// path, builds the mod bus, constructs the mods and registers their listeners.
package standin;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

final class Loader {
    final IEventBus modBus = BusBuilder.builder().build();

    private Loader() {}

    /** Loads every mod found on the class path: common mod classes first, then the client ones. */
    static Loader load() {
        Loader loader = new Loader();
        List<Class<?>> classes = loader.scan();
        List<Class<?>> mods = new ArrayList<>();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) mods.add(c);
        }
        mods.sort((a, b) -> Boolean.compare(isClientOnly(a.getAnnotation(Mod.class).dist()),
                isClientOnly(b.getAnnotation(Mod.class).dist())));
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(EventBusSubscriber.class)) loader.subscribe(c);
        }
        // As FML does, every mod is on the mod list before any mod is built.
        for (Class<?> c : mods) new ModContainer(c.getAnnotation(Mod.class).value(), loader.modBus);
        // The voice chat mod is on the mod list before the mods are built, and loads their plugins.
        de.maxhenkel.voicechat.Voicechat.load(classes);
        for (Class<?> c : mods) loader.construct(c);
        return loader;
    }

    private static boolean isClientOnly(Dist[] dist) {
        return dist.length == 1 && dist[0] == Dist.CLIENT;
    }

    private void construct(Class<?> modClass) {
        try {
            String id = modClass.getAnnotation(Mod.class).value();
            for (var ctor : modClass.getConstructors()) {
                Class<?>[] types = ctor.getParameterTypes();
                if (types.length == 2 && types[1] == ModContainer.class) {
                    ctor.newInstance(modBus, new ModContainer(id, modBus));
                    return;
                }
                if (types.length == 1 && types[0] == IEventBus.class) {
                    ctor.newInstance(modBus);
                    return;
                }
            }
            modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Each static @SubscribeEvent method goes to the mod bus for mod-bus events, else to the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void subscribe(Class<?> subscriber) {
        for (Method m : subscriber.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            bus.addListener(sub.priority(), sub.receiveCanceled(), (Class) type, event -> {
                try {
                    m.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (cause instanceof RuntimeException re) throw re;
                    if (cause instanceof Error err) throw err;
                    throw new IllegalStateException(cause);
                }
            });
        }
    }

    /** Every class in the class path's folders; classes that can't be loaded here are passed over. */
    private List<Class<?>> scan() {
        List<Class<?>> found = new ArrayList<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        List<Path> roots = new ArrayList<>();
        try {
            for (java.net.URL url : java.util.Collections.list(cl.getResources(""))) {
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    name = name.substring(0, name.length() - ".class".length());
                    if (name.startsWith("standin.") || name.startsWith("net.minecraft.") || name.startsWith("com.mojang.")
                            || name.startsWith("net.neoforged.") || name.startsWith("de.maxhenkel.")) continue;
                    try {
                        found.add(Class.forName(name, false, cl));
                    } catch (Throwable skipped) {
                        // A mixin or compat class whose library isn't on this class path.
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }
}
