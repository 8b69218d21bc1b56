/*
 * Declares every block, block item, plain item, block entity type and the creative tab of the
 * coworld namespace as deferred entries, and register attaches the four deferred registers to the
 * mod event bus. The suppliers passed to each register do not run when the class loads; the loader
 * calls them during its registry events, so get() on a holder is only valid after those events.
 * Block entity types and block items reach their blocks through these holders, tying each one to a
 * block declared earlier in this class. The creative tab lists whatever ITEMS holds when the tab
 * is built, so a newly registered item appears there without further wiring.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.content.events.MeteoriteBlock;
import com.belrovio.coworld.content.events.SupplyCrateBlock;
import com.belrovio.coworld.content.events.SupplyCrateBlockEntity;
import com.belrovio.coworld.content.events.Treasures;
import com.belrovio.coworld.content.forge.ForgeBlock;
import com.belrovio.coworld.content.portal.WorldPortalBlock;
import com.belrovio.coworld.content.portal.WorldPortalBlockEntity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All CoWorld blocks / items / block entities / creative tabs (NeoForge deferred registration). */
public final class CoWorldContent {
    /**
     * All four registers use the coworld namespace, so an id such as grave becomes coworld:grave.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("coworld");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("coworld");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "coworld");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "coworld");

    /** Grave block; unbreakable and immovable. */
    public static final DeferredBlock<GraveBlock> GRAVE = BLOCKS.register("grave", () -> new GraveBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).strength(-1.0F, 3_600_000.0F).sound(SoundType.STONE)
            .noOcclusion().pushReaction(PushReaction.BLOCK).noLootTable()));

    /**
     * A single strength value sets both hardness and blast resistance to 0.6. It glows at a fixed
     * light level 6, and noLootTable means breaking it yields no loot-table drops.
     */
    public static final DeferredBlock<LuckyBlock> LUCKY_BLOCK = BLOCKS.register("lucky_block", () -> new LuckyBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.GOLD).strength(0.6F).sound(SoundType.AMETHYST).lightLevel(state -> 6)
            .noLootTable()));

    /**
     * Light is computed per block state by CoinOreBlock::light rather than fixed.
     * requiresCorrectToolForDrops makes drops depend on a suitable tool.
     */
    public static final DeferredBlock<CoinOreBlock> COIN_ORE = BLOCKS.register("coin_ore", () -> new CoinOreBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).strength(3.0F, 3.0F).requiresCorrectToolForDrops()
            .sound(SoundType.STONE).lightLevel(CoinOreBlock::light)));
    /**
     * Differs from COIN_ORE only in hardness 4.5 instead of 3.0, map colour and sound; both share
     * the CoinOreBlock class and its light function.
     */
    public static final DeferredBlock<CoinOreBlock> DEEPSLATE_COIN_ORE = BLOCKS.register("deepslate_coin_ore", () -> new CoinOreBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).requiresCorrectToolForDrops()
            .sound(SoundType.DEEPSLATE).lightLevel(CoinOreBlock::light)));

    /** World portal block; unbreakable, without collision. */
    public static final DeferredBlock<WorldPortalBlock> WORLD_PORTAL = BLOCKS.register("world_portal", () -> new WorldPortalBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_PURPLE).strength(-1.0F, 3_600_000.0F).noCollission().noOcclusion().lightLevel(s -> 11)
            .sound(SoundType.AMETHYST).pushReaction(PushReaction.BLOCK).noLootTable()));
    /**
     * WORLD_PORTAL.get() runs inside the supplier, so it is resolved during block entity
     * registration, after the block exists. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorldPortalBlockEntity>> WORLD_PORTAL_ENTITY =
            BLOCK_ENTITIES.register("world_portal", () -> BlockEntityType.Builder
                    .of(WorldPortalBlockEntity::new, WORLD_PORTAL.get()).build(null));

    /**
     * Hardness 5 with blast resistance 1200 makes it slow to mine and almost immune to explosions;
     * it emits light level 13.
     */
    public static final DeferredBlock<ForgeBlock> FORGE = BLOCKS.register("forge", () -> new ForgeBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_BLACK).strength(5.0F, 1200.0F).requiresCorrectToolForDrops()
            .sound(SoundType.ANVIL).lightLevel(s -> 13)));

    /**
     * Like the lucky block, it has no loot table, so breaking it drops nothing from loot data.
     */
    public static final DeferredBlock<SupplyCrateBlock> SUPPLY_CRATE = BLOCKS.register("supply_crate", () -> new SupplyCrateBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).noLootTable()));
    /**
     * Binds the supply crate block entity to SUPPLY_CRATE in the same way the portal entity is
     * bound to its block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SupplyCrateBlockEntity>> SUPPLY_CRATE_ENTITY =
            BLOCK_ENTITIES.register("supply_crate", () -> BlockEntityType.Builder
                    .of(SupplyCrateBlockEntity::new, SUPPLY_CRATE.get()).build(null));

    /**
     * Hardness 5 but blast resistance only 9, so explosions break it far more easily than the
     * forge; light level 6.
     */
    public static final DeferredBlock<MeteoriteBlock> METEORITE = BLOCKS.register("meteorite", () -> new MeteoriteBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_BLACK).strength(5.0F, 9.0F).requiresCorrectToolForDrops()
            .sound(SoundType.ANCIENT_DEBRIS).lightLevel(s -> 6)));

    /**
     * Attaches the grave's block entity to GRAVE; the block itself has no item, so graves can only
     * be placed by code.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GraveBlockEntity>> GRAVE_ENTITY =
            BLOCK_ENTITIES.register("grave", () -> BlockEntityType.Builder
                    .of(GraveBlockEntity::new, GRAVE.get()).build(null));

    /**
     * registerSimpleBlockItem gives each item the same id as its block. GRAVE gets no item here,
     * so it never appears in the creative tab.
     */
    public static final DeferredItem<BlockItem> LUCKY_BLOCK_ITEM =
            ITEMS.registerSimpleBlockItem(LUCKY_BLOCK, new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<BlockItem> COIN_ORE_ITEM =
            ITEMS.registerSimpleBlockItem(COIN_ORE, new Item.Properties());
    public static final DeferredItem<BlockItem> DEEPSLATE_COIN_ORE_ITEM =
            ITEMS.registerSimpleBlockItem(DEEPSLATE_COIN_ORE, new Item.Properties());
    public static final DeferredItem<BlockItem> WORLD_PORTAL_ITEM =
            ITEMS.registerSimpleBlockItem(WORLD_PORTAL, new Item.Properties().rarity(Rarity.EPIC));
    public static final DeferredItem<BlockItem> FORGE_ITEM =
            ITEMS.registerSimpleBlockItem(FORGE, new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<BlockItem> SUPPLY_CRATE_ITEM =
            ITEMS.registerSimpleBlockItem(SUPPLY_CRATE, new Item.Properties());
    public static final DeferredItem<BlockItem> METEORITE_ITEM =
            ITEMS.registerSimpleBlockItem(METEORITE, new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * stacksTo(1) keeps each treasure map in its own slot.
     */
    public static final DeferredItem<Treasures.MapItem> TREASURE_MAP =
            ITEMS.registerItem("treasure_map", Treasures.MapItem::new,
                    new Item.Properties().rarity(Rarity.UNCOMMON).stacksTo(1));
    /**
     * Plain item with no behaviour of its own in this class.
     */
    public static final DeferredItem<Item> ECU_SHARD =
            ITEMS.registerSimpleItem("ecu_shard", new Item.Properties().rarity(Rarity.UNCOMMON));

    /** Deposit-to-balance coin: right-click converts this stack's count into ECU value. */
    public static final DeferredItem<CoinOre.CoinItem> ECU_COIN =
            ITEMS.registerItem("ecu_coin", CoinOre.CoinItem::new, new Item.Properties());

    /** Golden Head: always edible, grants regeneration, absorption and speed. */
    public static final DeferredItem<Item> GOLDEN_HEAD = ITEMS.registerSimpleItem("golden_head",
            new Item.Properties().rarity(Rarity.RARE)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(1.2F)
                            .alwaysEdible().fast()
                            .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 200, 1), 1.0F)
                            .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 2400, 1), 1.0F)
                            .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 0), 1.0F)
                            .build()));

    /**
     * The tab shows ITEMS entries in registration order: lucky block, the two coin ores, portal,
     * forge, crate, meteorite, treasure map, shard, coin, then golden head. The icon is the lucky
     * block item.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.coworld"))
                    .icon(() -> new ItemStack(LUCKY_BLOCK_ITEM.get()))
                    .displayItems((params, output) -> ITEMS.getEntries()
                            .forEach(item -> output.accept(item.get())))
                    .build());

    private CoWorldContent() {}

    /**
     * Must be called while the mod is constructed, before registry events fire; otherwise none of
     * the holders above ever resolve.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        TABS.register(modBus);
    }
}
