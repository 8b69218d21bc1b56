/*
 * Keeps two per-world lists inside each group's custom level-data compound: banned output ids as a
 * list of strings, and a starter kit as compounds pairing an inventory slot with a saved stack.
 * Nothing is cached, and every read parses the tags again, so the next isBanned call or arrival
 * sees a command's edit. The world-change handler hands out the kit on a first visit and awards
 * the bonus recipes. The op-level commands under /coworld bancraft and /coworld kit rewrite the
 * stored tags and report back in chat.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldDefinition;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Per-world crafting lists — banned recipe results and a starter kit. Both
 * live in the group's level data.
 *
 * <ul>
 *   <li><b>Bancraft</b> ({@link Parameters#BANNED_CRAFTS}; ops manage it per
 *       world): output items that can't be crafted in the world.</li>
 *   <li><b>Starter kit</b> ({@link Parameters#STARTER_KIT}): a stack list
 *       handed to a player's <em>first</em> arrival in the world. The admin
 *       sets it from their current inventory.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "coworld")
public final class CraftLists {

    /**
     * Tag keys under the group's custom compound; readers and writers must use the same name, or a
     * read finds no key and gets an empty list.
     */
    private static final String BANNED = "BannedCrafts";
    private static final String KIT = "StarterKit";

    /** Stock recipes withheld when {@link Parameters#BONUS_RECIPES} is off. */
    public static final List<Item> BONUS_ITEMS = List.of(
            Items.SADDLE, Items.NAME_TAG,
            Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE, Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS,
            Items.IRON_HORSE_ARMOR, Items.GOLDEN_HORSE_ARMOR, Items.DIAMOND_HORSE_ARMOR,
            Items.COBWEB);

    /**
     * The bonus items' recipes, by id — awarded to players on arrival in
     * worlds with bonus recipes active. Ids are derived from
     * {@link #BONUS_ITEMS} so the two can't drift.
     */
    private static final List<ResourceLocation> BONUS_RECIPES = BONUS_ITEMS.stream()
            .map(i -> ResourceLocation.fromNamespaceAndPath("coworld",
                    "bonus/" + BuiltInRegistries.ITEM.getKey(i).getPath()))
            .toList();

    /**
     * Reports a world id that CoWorldManager.get cannot resolve.
     */
    private static final DynamicCommandExceptionType UNKNOWN_WORLD =
            new DynamicCommandExceptionType(id -> Component.translatable("commands.coworld.unknown", id));
    /**
     * Raised by item() for an id with no registry entry or one that resolves to air.
     */
    private static final DynamicCommandExceptionType UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> Component.translatable("commands.coworld.lists.unknown_item", id));
    /**
     * Raised by bancraft hand when the executing player's main hand is empty.
     */
    private static final SimpleCommandExceptionType EMPTY_HAND =
            new SimpleCommandExceptionType(Component.translatable("commands.coworld.lists.empty_hand"));

    private CraftLists() {
    }

    // --- Bancraft (banned output ids) --------------------------------------

    public static List<ResourceLocation> banned(WorldGroup group) {
        // Each call returns a new mutable list, so ban can edit it before writing it back; getList
        // with a type filter yields an empty list when the key is missing or holds another tag
        // type.
        List<ResourceLocation> out = new ArrayList<>();
        for (Tag tag : group.levelData().custom().getList(BANNED, Tag.TAG_STRING)) {
            // Entries that don't parse as resource ids are skipped rather than failing the whole
            // read, and they are gone from storage the next time ban writes the list.
            ResourceLocation id = ResourceLocation.tryParse(tag.getAsString());
            if (id != null) {
                out.add(id);
            }
        }
        return out;
    }

    private static void saveBanned(WorldGroup group, List<ResourceLocation> ids) {
        ListTag tag = new ListTag();
        ids.forEach(id -> tag.add(StringTag.valueOf(id.toString())));
        // Replaces the whole stored list; an empty list leaves the key in place, but reading it
        // back gives no bans, the same as a missing key.
        group.levelData().custom().put(BANNED, tag);
    }

    /** Is this output banned in the player's current world? */
    public static boolean isBanned(ServerPlayer player, ItemStack result) {
        // A player outside any group is never blocked, and with BANNED_CRAFTS inactive the stored
        // list is ignored even when it has entries, so the list can be filled while the parameter
        // is off.
        WorldGroup group = CoWorldManager.groupOf(player.level());
        return group != null
                && group.params().isActive(Parameters.BANNED_CRAFTS)
                && banned(group).contains(BuiltInRegistries.ITEM.getKey(result.getItem()));
    }

    // --- Starter kit (stored stacks) ----------------------------------------

    /** The world's kit as a fresh stack list. */
    public static List<ItemStack> kit(WorldGroup group, ServerPlayer forRegistries) {
        // Overload that decodes the stored stacks with the player's registry access.
        return kit(group, forRegistries.registryAccess());
    }

    public static List<ItemStack> kit(WorldGroup group, HolderLookup.Provider registries) {
        List<ItemStack> out = new ArrayList<>();
        // Stacks are decoded with the given registries because saved item data refers to registry
        // entries by id; entries that fail to decode come back empty from parseOptional and are
        // left out, so the result can be shorter than the stored list.
        for (Tag tag : group.levelData().custom().getList(KIT, Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tag;
            ItemStack stack = ItemStack.parseOptional(registries, entry.getCompound("Item"));
            if (!stack.isEmpty()) {
                out.add(stack);
            }
        }
        return out;
    }

    /** Give the kit at the slots it was captured from (full-slot overflow via {@code add}). */
    private static void giveKit(WorldGroup group, ServerPlayer player) {
        // Reads the raw entries rather than calling kit(), so each stack's captured slot is still
        // available.
        ListTag tag = group.levelData().custom().getList(KIT, Tag.TAG_COMPOUND);
        Inventory inventory = player.getInventory();
        for (Tag entry : tag) {
            CompoundTag stored = (CompoundTag) entry;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), stored.getCompound("Item"));
            // A missing Slot reads as 0.
            int slot = stored.getInt("Slot");
            if (stack.isEmpty()) {
                continue;
            }
            // A stack goes back to its captured slot only if that index exists and the slot is
            // free; otherwise Inventory.add places it wherever it fits, and whatever add cannot
            // take is dropped at the player's feet.
            if (slot >= 0 && slot < inventory.getContainerSize() && inventory.getItem(slot).isEmpty()) {
                inventory.setItem(slot, stack);
            } else if (!inventory.add(stack)) {
                player.drop(stack, false); // full inventory — spill at feet
            }
        }
        // The notice depends on the stored list, not on what was placed, so it shows even if every
        // entry failed to decode.
        if (!tag.isEmpty()) {
            Chat.actionBar(player, Component.translatable("coworld.kit.received")
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    @SubscribeEvent
    public static void onChangeWorld(PlayerChangeWorldEvent event) {
        ServerPlayer player = event.getEntity();
        WorldGroup group = CoWorldManager.groupOf(player.level());
        // Arrivals in levels that belong to no group get neither the kit nor the recipes.
        if (group == null) {
            return;
        }
        // isFirstVisit keeps returning players from getting the kit again; the parameter is
        // checked at arrival, so only first visits made while STARTER_KIT is active receive it.
        if (event.isFirstVisit() && group.params().isActive(Parameters.STARTER_KIT)) {
            giveKit(group, player);
        }
        // Award the bonus recipes on every arrival in a world that has them active.
        if (group.params().isActive(Parameters.BONUS_RECIPES)) {
            player.awardRecipesByKey(BONUS_RECIPES);
        }
    }

    // --- Admin surface: /coworld bancraft, /coworld kit (op 2) --------------

    private static WorldGroup world(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // World ids are plain words; an unknown one aborts the command with UNKNOWN_WORLD before
        // anything is read or written.
        String id = StringArgumentType.getString(ctx, "world");
        return CoWorldManager.get(id).orElseThrow(() -> UNKNOWN_WORLD.create(id));
    }

    private static Item item(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "item");
        // Air is rejected along with unregistered ids, so neither can be banned; both raise
        // UNKNOWN_ITEM.
        return BuiltInRegistries.ITEM.getOptional(id)
                .filter(item -> item != Items.AIR)
                .orElseThrow(() -> UNKNOWN_ITEM.create(id));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // World suggestions list the ids of all world definitions; the items provider suggests
        // every registered item id.
        SuggestionProvider<CommandSourceStack> worlds = (ctx, builder) ->
                SharedSuggestionProvider.suggest(CoWorldManager.definitions().stream().map(WorldDefinition::id), builder);
        SuggestionProvider<CommandSourceStack> items = (ctx, builder) ->
                SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), builder);

        // The coworld literal is registered twice; Brigadier merges literal nodes with the same
        // name, so the second call adds kit beside bancraft. Each subtree requires permission
        // level 2 on the executing source.
        dispatcher.register(Commands.literal("coworld")
                .then(Commands.literal("bancraft").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("world", StringArgumentType.word()).suggests(worlds)
                                .executes(CraftLists::listBanned)
                                .then(Commands.literal("hand").executes(ctx -> {
                                    // getPlayerOrException makes hand fail when no player runs the
                                    // command, such as from the console.
                                    ItemStack held = ctx.getSource().getPlayerOrException().getMainHandItem();
                                    if (held.isEmpty()) {
                                        throw EMPTY_HAND.create();
                                    }
                                    return ban(ctx, held.getItem(), true);
                                }))
                                .then(Commands.literal("add")
                                        .then(Commands.argument("item", ResourceLocationArgument.id()).suggests(items)
                                                .executes(ctx -> ban(ctx, item(ctx), true))))
                                .then(Commands.literal("remove")
                                        // Suggest only what's actually listed.
                                        .then(Commands.argument("item", net.minecraft.commands.arguments.ResourceLocationArgument.id())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(banned(world(ctx)), b))
                                                .executes(ctx -> ban(ctx, item(ctx), false))))
                                .then(Commands.literal("clear").executes(ctx -> {
                                    WorldGroup group = world(ctx);
                                    // Clearing writes an empty list rather than removing the key;
                                    // either reads back as no bans.
                                    saveBanned(group, List.of());
                                    ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                                            "commands.coworld.bancraft.cleared",
                                            group.definition().displayName())), true);
                                    return 1;
                                })))));

        dispatcher.register(Commands.literal("coworld")
                .then(Commands.literal("kit").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("world", StringArgumentType.word()).suggests(worlds)
                                .executes(CraftLists::showKit)
                                .then(Commands.literal("set").executes(CraftLists::setKit))
                                .then(Commands.literal("clear").executes(ctx -> {
                                    WorldGroup group = world(ctx);
                                    // Unlike bancraft clear, this removes the key outright; kit()
                                    // and giveKit then read an empty list.
                                    group.levelData().custom().remove(KIT);
                                    ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                                            "commands.coworld.kit.cleared",
                                            group.definition().displayName())), true);
                                    return 1;
                                }))
                                .then(Commands.literal("give").executes(ctx -> {
                                    // Hands the world's kit to the command's player.
                                    giveKit(world(ctx), ctx.getSource().getPlayerOrException());
                                    // give checks neither STARTER_KIT nor prior visits, since
                                    // giveKit tests neither.
                                    return 1;
                                })))));
    }

    private static int ban(CommandContext<CommandSourceStack> ctx, Item item, boolean add)
            throws CommandSyntaxException {
        WorldGroup group = world(ctx);
        // ban reads the current list, edits that copy and writes it back within one call.
        List<ResourceLocation> list = banned(group);
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // Short-circuiting means an id already listed skips list.add and leaves changed false; for
        // removal, List.remove(Object) reports whether the id was present. Adding minecraft:cobweb
        // twice reports added, then unchanged.
        boolean changed = add ? (!list.contains(id) && list.add(id)) : list.remove(id);
        // The list is written back even when unchanged, which also drops any entries banned()
        // could not parse.
        saveBanned(group, list);
        Component name = item.getDefaultInstance().getHoverName();
        ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                changed ? (add ? "commands.coworld.bancraft.added" : "commands.coworld.bancraft.removed")
                        : "commands.coworld.bancraft.unchanged",
                name, group.definition().displayName())), true);
        // The warning follows only an actual addition and tells the op the ban has no effect until
        // BANNED_CRAFTS is active.
        if (add && changed && !group.params().isActive(Parameters.BANNED_CRAFTS)) {
            ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                    "commands.coworld.lists.param_off", Parameters.BANNED_CRAFTS.displayName())
                    .withStyle(ChatFormatting.GOLD)), false);
        }
        // Result is 1 or 0, so the command's result shows whether the list changed.
        return changed ? 1 : 0;
    }

    private static int listBanned(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        WorldGroup group = world(ctx);
        List<ResourceLocation> list = banned(group);
        // An empty list reports none and returns 0, keeping the result equal to the number of
        // bans.
        if (list.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                    "commands.coworld.bancraft.none", group.definition().displayName())), false);
            return 0;
        }
        MutableComponent names = Component.empty();
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = list.get(i);
            Component hoverName = BuiltInRegistries.ITEM.get(id).getDefaultInstance().getHoverName();
            // Each name is a clickable button that runs the remove subcommand for that exact id in
            // this world, still subject to the op-level check.
            names.append(Chat.button(hoverName, "/coworld bancraft " + group.id() + " remove " + id,
                    ChatFormatting.RED, Component.translatable("commands.coworld.bancraft.click_remove")));
            // Separators go only between entries, never after the last.
            if (i < list.size() - 1) {
                names.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
            }
        }
        ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                "commands.coworld.bancraft.list", group.definition().displayName(), names)), false);
        return list.size();
    }

    private static int setKit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        WorldGroup group = world(ctx);
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ListTag list = new ListTag();
        Inventory inventory = player.getInventory();
        int count = 0;
        // Every container slot is scanned, and each non-empty one is stored with its index, so
        // giveKit can put stacks back where they were.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            // Stacks are encoded with the player's registry access, matching how kit() and giveKit
            // decode them.
            entry.put("Item", stack.save(player.registryAccess()));
            list.add(entry);
            count++;
        }
        // The new list replaces the previous kit entirely; an empty inventory stores an empty kit.
        group.levelData().custom().put(KIT, list);
        // count changes inside the loop and so can't be captured by the lambda below; total is its
        // effectively final copy.
        int total = count;
        ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                "commands.coworld.kit.set", total, group.definition().displayName())), true);
        // Warns when the kit was stored but STARTER_KIT is off, since arrivals then receive
        // nothing.
        if (!group.params().isActive(Parameters.STARTER_KIT)) {
            ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                    "commands.coworld.lists.param_off", Parameters.STARTER_KIT.displayName())
                    .withStyle(ChatFormatting.GOLD)), false);
        }
        // Result is the number of stacks stored.
        return total;
    }

    private static int showKit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        WorldGroup group = world(ctx);
        // Builds stacks in the command source's registry access (NBT carries no live registries).
        List<ItemStack> kit = kit(group, ctx.getSource().registryAccess());
        // An empty kit, including one whose stored entries all failed to decode, is reported as
        // none with result 0.
        if (kit.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                    "commands.coworld.kit.none", group.definition().displayName())), false);
            return 0;
        }
        MutableComponent names = Component.empty();
        for (int i = 0; i < kit.size(); i++) {
            ItemStack stack = kit.get(i);
            // Each stack is shown with its count, such as 16× followed by the item name.
            names.append(Component.literal(stack.getCount() + "× ").withStyle(ChatFormatting.GRAY))
                    .append(stack.getHoverName());
            if (i < kit.size() - 1) {
                names.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
            }
        }
        ctx.getSource().sendSuccess(() -> Chat.prefixed(Component.translatable(
                "commands.coworld.kit.list", group.definition().displayName(), names)), false);
        // Result is the number of stacks that decoded, which can be fewer than the stored entries.
        return kit.size();
    }
}
