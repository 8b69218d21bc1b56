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

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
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
import net.minecraft.world.level.storage.loot.LootTable;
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
    // The block entity renderers the mods registered, by type, for the client's world frame.
    static final Map<net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new HashMap<>();

    private Boot() {}

    /** Once per JVM, as the game loads its mods once: construct, register, then the registration events. */
    static void mods() {
        if (loaded) return;
        loaded = true;
        WorldPresets.bootstrap();
        // As the game's bootstrap does, every vanilla item is registered before any is looked up by name.
        java.util.Objects.requireNonNull(Items.AIR);
        IEventBus modBus = Loader.load().modBus;
        DeferredRegister.standinRegisterAll();
        // The common and client setup events that NeoForge's loading also posts are not posted
        // here.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new InterModEnqueueEvent());
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        modBus.post(new RegisterGuiLayersEvent(mc.gui.layerManager.layers));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(BLOCK_ENTITY_RENDERERS));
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
        List<RecipeHolder<?>> recipes = new java.util.ArrayList<>();
        data("recipe", (id, json) -> {
            Recipe<?> recipe = recipe(json);
            // As the game does, a recipe naming an unknown item is left out.
            if (recipe != null) recipes.add(new RecipeHolder<>(id, recipe));
        });
        server.getRecipeManager().replaceRecipes(recipes);
        data("loot_table", (id, json) -> server.reloadableRegistries().lootTables.put(
                ResourceKey.create(Registries.LOOT_TABLE, id), new LootTable((List<?>) json.get("pools"))));
        data("advancement", (id, json) -> server.getAdvancements().advancements.put(id, new AdvancementHolder(id,
                new Advancement(java.util.Optional.ofNullable(json.get("display")).map(display -> new DisplayInfo())))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    /**
     * The data the game and the mods ship (data/NAMESPACE/KIND/PATH.json: the mods' recipes and the stand-in's few vanilla
     * recipes, loot tables and advancements), read as the game reads its data packs.
     */
    private static void data(String kind, java.util.function.BiConsumer<ResourceLocation, Map<?, ?>> use) {
        try {
            for (java.net.URL url : java.util.Collections.list(Boot.class.getClassLoader().getResources("data"))) {
                // Data packed in jars is skipped, since only file URLs are walked, while the game
                // also reads each mod jar's data.
                if (!url.getProtocol().equals("file")) continue;
                Path data = Path.of(url.toURI());
                try (java.util.stream.Stream<Path> files = Files.walk(data)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                        Path rel = data.relativize(file);
                        if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals(kind)) continue;
                        String path = rel.subpath(2, rel.getNameCount()).toString().replace(java.io.File.separatorChar, '/');
                        use.accept(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(),
                                path.substring(0, path.length() - ".json".length())), (Map<?, ?>) Json.parse(Files.readString(file)));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Recipe<?> recipe(Map<?, ?> json) {
        Map<?, ?> res = (Map<?, ?>) json.get("result");
        Item result = item((String) res.get("id"));
        // Only smelting, shaped and shapeless recipes are built; other types the game loads, such
        // as blasting, stonecutting or smithing, give null and are dropped.
        if (json.get("type").equals("minecraft:smelting")) {
            Ingredient input = ingredient((Map<?, ?>) json.get("ingredient"));
            return result == null || input == null ? null
                    : new SmeltingRecipe(input, new ItemStack(result), ((Number) json.get("experience")).floatValue());
        }
        List<Ingredient> cells = new java.util.ArrayList<>();
        if (json.get("type").equals("minecraft:crafting_shaped")) {
            Map<?, ?> key = (Map<?, ?>) json.get("key");
            for (Object row : (List<?>) json.get("pattern")) {
                for (char c : ((String) row).toCharArray()) {
                    cells.add(c == ' ' ? Ingredient.EMPTY : ingredient((Map<?, ?>) key.get(String.valueOf(c))));
                }
            }
        } else if (json.get("type").equals("minecraft:crafting_shapeless")) {
            for (Object e : (List<?>) json.get("ingredients")) cells.add(ingredient((Map<?, ?>) e));
        } else {
            return null;
        }
        // A recipe with a tag ingredient is dropped here, while the game resolves tags.
        if (result == null || cells.contains(null)) return null;
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.addAll(cells);
        ItemStack stack = new ItemStack(result, res.containsKey("count") ? ((Number) res.get("count")).intValue() : 1);
        // ShapedRecipe gets only the flattened cells; the game's shaped recipe also keeps the
        // pattern's width and height.
        return json.get("type").equals("minecraft:crafting_shaped") ? new ShapedRecipe(ingredients, stack) : new ShapelessRecipe(ingredients, stack);
    }

    /** An {"item": ID} ingredient; null for an unknown item or a tag. */
    private static Ingredient ingredient(Map<?, ?> json) {
        Item item = json.containsKey("item") ? item((String) json.get("item")) : null;
        return item == null ? null : Ingredient.of(item);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(null);
    }
}
