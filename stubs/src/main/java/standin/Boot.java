// Stand-in for the host's start-up (NeoForge's loading stages and Minecraft's integrated server start):
// runs the mod's registers and registration events, then builds the server and its three levels.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

final class Boot {
    private static boolean loaded;

    private Boot() {}

    /** Once per JVM, as the game loads its mods once: construct, register, then the registration events. */
    static void mods() {
        if (loaded) return;
        loaded = true;
        WorldPresets.bootstrap();
        IEventBus modBus = Loader.load().modBus;
        DeferredRegister.standinRegisterAll();
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new InterModEnqueueEvent());
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        modBus.post(new RegisterGuiLayersEvent(mc.gui.layerManager.layers));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(new HashMap<>()));
        modBus.post(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
    }

    /** The integrated server on the save folder: level.dat read back if there is one, the hub's three levels. */
    static MinecraftServer server(Path dir) {
        Path abs = dir.toAbsolutePath().normalize();
        LevelStorageSource.LevelStorageAccess access = new LevelStorageSource(abs.getParent())
                .createAccess(abs.getFileName().toString());
        Path levelDat = access.getLevelPath(LevelResource.LEVEL_DATA_FILE);
        PrimaryLevelData data;
        try {
            data = Files.exists(levelDat)
                    ? PrimaryLevelData.read(NbtIo.readCompressed(levelDat, NbtAccounter.unlimitedHeap()).getCompound("Data"))
                    : new PrimaryLevelData("world", GameType.SURVIVAL, false, Difficulty.NORMAL, true, new GameRules(),
                            new WorldOptions(new Random().nextLong()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MinecraftServer server = new MinecraftServer(access, data, RegistryAccess.STANDIN);
        WorldDimensions dims = server.registryAccess().registryOrThrow(Registries.WORLD_PRESET)
                .getOrThrow(WorldPresets.NORMAL).createWorldDimensions();
        long seed = data.worldGenOptions().seed();
        Map<ResourceKey<LevelStem>, ResourceKey<Level>> roles = new java.util.LinkedHashMap<>();
        roles.put(LevelStem.OVERWORLD, Level.OVERWORLD);
        roles.put(LevelStem.NETHER, Level.NETHER);
        roles.put(LevelStem.END, Level.END);
        roles.forEach((stem, key) -> {
            ServerLevel level = new ServerLevel(server, server.executor, access, data, key, dims.dimensions().get(stem),
                    null, false, BiomeManager.obfuscateSeed(seed), List.of(), key == Level.OVERWORLD, null);
            server.forgeGetWorldMap().put(key, level);
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        });
        if (!data.isInitialized()) {
            MinecraftServer.setInitialSpawn(server.overworld(), data, false, false);
            data.setInitialized(true);
        }
        return server;
    }

    static void startServer(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }
}
