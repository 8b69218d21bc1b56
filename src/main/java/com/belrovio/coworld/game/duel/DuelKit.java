/*
 * Defines the duel kits as a fixed set of constants, each pairing a lookup name, an icon supplier,
 * three arena blocks and an integer half value with the loadout its players receive. Callers find
 * a kit with byName, and displayName and description build translation keys from the same name.
 * equip switches on the constant, adds items to the inventory, puts on armor through equipPiece,
 * which picks each slot from the item, and finally broadcasts the inventory so the client sees the
 * result. Each of the oldCombat, harmless and building flags matches exactly one constant.
 */
package com.belrovio.coworld.game.duel;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.game.GamePlayers;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * A duel kit: a themed arena (floor, accent and rim blocks plus its size) and
 * the loadout given to each player. "Classic" is the only old-combat kit.
 */
public enum DuelKit {

    /**
     * Each icon is a supplier that icon() calls every time, so the item field is read when asked
     * for, while the three blocks are read as soon as the enum is initialized.
     */
    SWORD("sword", () -> Items.DIAMOND_SWORD,
            Blocks.POLISHED_ANDESITE, Blocks.SMOOTH_STONE, Blocks.STONE_BRICKS, 15),
    BOW("bow", () -> Items.BOW,
            Blocks.SMOOTH_SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.CHISELED_SANDSTONE, 20),
    NODEBUFF("nodebuff", () -> Items.SPLASH_POTION,
            Blocks.PRISMARINE_BRICKS, Blocks.DARK_PRISMARINE, Blocks.SEA_LANTERN, 16),
    SUMO("sumo", () -> Items.SLIME_BALL,
            Blocks.SMOOTH_QUARTZ, Blocks.WHITE_CONCRETE, Blocks.QUARTZ_PILLAR, 5),
    BUILD_UHC("build_uhc", () -> Items.LAVA_BUCKET,
            Blocks.GRASS_BLOCK, Blocks.MOSS_BLOCK, Blocks.OAK_LOG, 20),
    AXE("axe", () -> Items.DIAMOND_AXE,
            Blocks.DEEPSLATE_TILES, Blocks.POLISHED_DEEPSLATE, Blocks.CHISELED_DEEPSLATE, 15),
    CLASSIC("classic", () -> Items.GOLDEN_SWORD,
            Blocks.QUARTZ_BLOCK, Blocks.GOLD_BLOCK, Blocks.CHISELED_QUARTZ_BLOCK, 16);

    /**
     * All six fields are final and set once by the constructor, so a kit's arena and icon never
     * change at runtime.
     */
    private final String name;
    private final Supplier<Item> icon;
    private final Block floor;
    private final Block accent;
    private final Block rim;
    private final int half;

    DuelKit(String name, Supplier<Item> icon, Block floor, Block accent, Block rim, int half) {
        this.name = name;
        this.icon = icon;
        this.floor = floor;
        this.accent = accent;
        this.rim = rim;
        this.half = half;
    }

    public String getName() {
        return name;
    }

    /**
     * The supplier is called again on every call rather than being cached.
     */
    public Item icon() {
        return icon.get();
    }

    /** Main arena floor block. */
    public Block floor() {
        return floor;
    }

    public Block accent() {
        return accent;
    }

    public Block rim() {
        return rim;
    }

    public int half() {
        return half;
    }

    public Component displayName() {
        // For SWORD this builds the key coworld.duel.kit.sword, and description adds .desc to the
        // same key.
        return Component.translatable("coworld.duel.kit." + name);
    }

    public Component description() {
        return Component.translatable("coworld.duel.kit." + name + ".desc");
    }

    /** Only the classic kit uses old combat. */
    public boolean oldCombat() {
        return this == CLASSIC;
    }

    /**
     * True only for SUMO, just as building is true only for BUILD_UHC; each test is a plain
     * identity check against a single constant.
     */
    public boolean harmless() {
        return this == SUMO;
    }

    public boolean building() {
        return this == BUILD_UHC;
    }

    @Nullable
    public static DuelKit byName(String name) {
        // Linear scan over the seven constants with an exact, case-sensitive match, so "Sword" or
        // a null name finds nothing and the method returns null.
        for (DuelKit kit : values()) {
            if (kit.name.equals(name)) {
                return kit;
            }
        }
        return null;
    }

    /**
     * Sets the potion contents component so the same container item becomes a specific potion; it
     * is used with both drinkable and splash containers.
     */
    private static ItemStack potion(Item container, Holder<Potion> type) {
        ItemStack stack = new ItemStack(container);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(type));
        return stack;
    }

    private static ItemStack of(Item item) {
        return new ItemStack(item);
    }

    /**
     * Give the kit's loadout and put on the kit armor.
     */
    public void equip(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Inventory inv = player.getInventory();
        // Every constant has a branch; the SUMO branch adds nothing at all.
        switch (this) {
            case SWORD -> {
                inv.add(GamePlayers.unbreakable(of(Items.DIAMOND_SWORD)));
                armor(player, Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS);
                inv.add(new ItemStack(Items.COOKED_BEEF, 16));
            }
            case BOW -> {
                inv.add(GamePlayers.unbreakable(GamePlayers.enchanted(level, of(Items.BOW),
                        Enchantments.POWER, 2, Enchantments.INFINITY, 1)));
                // setItem puts the single arrow straight into slot 9, overwriting that slot; with
                // the Infinity bow from the line above, one arrow is enough to keep firing.
                inv.setItem(9, of(Items.ARROW));
                armor(player, Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE,
                        Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS);
                inv.add(new ItemStack(Items.COOKED_BEEF, 16));
            }
            case NODEBUFF -> {
                inv.add(GamePlayers.unbreakable(GamePlayers.enchanted(level, of(Items.DIAMOND_SWORD),
                        Enchantments.SHARPNESS, 3, Enchantments.FIRE_ASPECT, 1)));
                inv.add(new ItemStack(Items.ENDER_PEARL, 16));
                inv.add(potion(Items.POTION, Potions.STRONG_SWIFTNESS));
                inv.add(potion(Items.POTION, Potions.LONG_FIRE_RESISTANCE));
                inv.add(new ItemStack(Items.COOKED_BEEF, 64));
                // These pieces go through equipPiece rather than armor because armor would not
                // apply the Protection 2 enchantment.
                for (Item part : new Item[]{Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
                        Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS}) {
                    equipPiece(player, GamePlayers.unbreakable(GamePlayers.enchanted(
                            level, of(part), Enchantments.PROTECTION, 2)));
                }
                // A swiftness potion in the last hotbar slot, then every empty slot gets a healing splash potion.
                inv.setItem(8, potion(Items.POTION, Potions.STRONG_SWIFTNESS));
                // This fill must run after everything else is added so that only leftover slots
                // get healing potions. On an empty inventory with the usual 36 main slots, five
                // added stacks plus slot 8 leave 30 healing potions. The loop writes into
                // inv.items directly, one unstackable potion per empty slot.
                for (int i = 0; i < inv.items.size(); i++) {
                    if (inv.items.get(i).isEmpty()) {
                        inv.items.set(i, potion(Items.SPLASH_POTION, Potions.STRONG_HEALING));
                    }
                }
            }
            case BUILD_UHC -> {
                // Unlike the other kits, no BUILD_UHC gear is made unbreakable, so it wears down
                // with use.
                inv.add(GamePlayers.enchanted(level, of(Items.DIAMOND_SWORD), Enchantments.SHARPNESS, 2));
                inv.add(of(Items.FISHING_ROD));
                inv.add(GamePlayers.enchanted(level, of(Items.BOW), Enchantments.POWER, 1));
                inv.add(new ItemStack(Items.GOLDEN_APPLE, 4));
                inv.add(new ItemStack(CoWorldContent.GOLDEN_HEAD.get(), 2));
                // Buckets do not stack, so the second lava and water buckets below are added
                // separately and take slots of their own.
                inv.add(of(Items.LAVA_BUCKET));
                inv.add(of(Items.WATER_BUCKET));
                inv.add(new ItemStack(Items.COBBLESTONE, 64));
                inv.add(new ItemStack(Items.OAK_PLANKS, 64));
                inv.add(of(Items.DIAMOND_PICKAXE));
                inv.add(of(Items.DIAMOND_AXE));
                inv.add(of(Items.LAVA_BUCKET));
                inv.add(of(Items.WATER_BUCKET));
                inv.add(new ItemStack(Items.ARROW, 32));
                // Protection levels differ by piece: 2 on the helmet and boots, 1 on the
                // chestplate and leggings.
                equipPiece(player, GamePlayers.enchanted(level, of(Items.DIAMOND_HELMET), Enchantments.PROTECTION, 2));
                equipPiece(player, GamePlayers.enchanted(level, of(Items.DIAMOND_CHESTPLATE), Enchantments.PROTECTION, 1));
                equipPiece(player, GamePlayers.enchanted(level, of(Items.DIAMOND_LEGGINGS), Enchantments.PROTECTION, 1));
                equipPiece(player, GamePlayers.enchanted(level, of(Items.DIAMOND_BOOTS), Enchantments.PROTECTION, 2));
            }
            case AXE -> {
                inv.add(GamePlayers.unbreakable(of(Items.DIAMOND_AXE)));
                inv.add(GamePlayers.unbreakable(of(Items.CROSSBOW)));
                inv.add(new ItemStack(Items.GOLDEN_APPLE, 3));
                inv.add(new ItemStack(Items.ARROW, 8));
                inv.add(new ItemStack(Items.COOKED_BEEF, 16));
                // The shield is placed directly in the offhand slot because inv.add only fills the
                // main inventory.
                player.setItemSlot(EquipmentSlot.OFFHAND, GamePlayers.unbreakable(of(Items.SHIELD)));
                armor(player, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
                        Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS);
            }
            case CLASSIC -> {
                inv.add(GamePlayers.unbreakable(of(Items.DIAMOND_SWORD)));
                inv.add(GamePlayers.unbreakable(of(Items.FISHING_ROD)));
                inv.add(GamePlayers.unbreakable(of(Items.BOW)));
                inv.add(new ItemStack(Items.GOLDEN_APPLE, 6));
                inv.add(new ItemStack(Items.COOKED_BEEF, 32));
                inv.add(new ItemStack(Items.ARROW, 16));
                armor(player, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
                        Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS);
            }
            case SUMO -> { /* bare hands */ }
        }
        // Pushes the changed slots to the client, including those written straight into inv.items
        // and the equipment slots.
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Each piece is made unbreakable but gets no enchantment; kits that want enchanted armor call
     * equipPiece themselves.
     */
    private static void armor(ServerPlayer player, Item head, Item chest, Item legs, Item boots) {
        for (Item part : new Item[]{head, chest, legs, boots}) {
            equipPiece(player, GamePlayers.unbreakable(of(part)));
        }
    }

    private static void equipPiece(ServerPlayer player, ItemStack armor) {
        // The slot comes from the item itself, so callers need not give one; setItemSlot replaces
        // whatever was already in that slot.
        EquipmentSlot slot = player.getEquipmentSlotForItem(armor);
        player.setItemSlot(slot, armor);
    }
}
