package com.belrovio.coworld.world;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.content.ModGate;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.util.Chat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Lets survival worlds share one inventory and ender chest, so a player walks between them
 * with the same stash.
 *
 * <p>A <em>group</em> is a set of linked worlds. A player's stash (inventory, ender chest and XP)
 * is stored in the group's folder when their world has one, and with the world otherwise.</p>
 *
 * <p>Items a world locks through a mod gate are set aside on arrival. They come back when the
 * player is in a world where they are no longer locked.</p>
 */
@EventBusSubscriber(modid = "coworld")
public final class SharedInventories {

    /** Items set aside because a world locks them. */
    private static final String SET_ASIDE = "coworld:set_aside";

    /** Where the current inventory is stashed: the world id, or "@group". */
    private static final String STASH_OF = "coworld:stash";

    /** Set in a stash whose inventory lives under its group instead. */
    private static final String SHARED_GROUP = "SharedGroup";

    /** The keys that make up a stash. */
    private static final String[] STASH_KEYS = {
            "Inventory", "SelectedSlot", "EnderItems", "XpLevel", "XpProgress", "XpTotal", "SetAside"
    };

    /**
     * World id to group id. It is shared by every server instance and refilled by links().
     */
    private static final Map<String, String> LINKS = new HashMap<>();
    private static @Nullable MinecraftServer loadedFor;
    private static boolean linksUnreadable;

    private SharedInventories() {
    }

    /* ------------------------------------------------------------------ *
     *  linking
     * ------------------------------------------------------------------ */

    private static Path linksFile(MinecraftServer server) {
        return CoWorldManager.saveRoot(server).resolve("coworld").resolve("inventory_links.dat");
    }

    private static Map<String, String> links(MinecraftServer server) {
        // Links are cached per server instance and reloaded when a different server asks. On a
        // read error the map stays empty for this server and is not saved over the file.
        if (loadedFor != server) {
            LINKS.clear();
            loadedFor = server;
            linksUnreadable = false;
            Path file = linksFile(server);
            if (Files.exists(file)) {
                try {
                    CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                    for (String world : tag.getAllKeys()) {
                        LINKS.put(world, tag.getString(world));
                    }
                } catch (IOException e) {
                    CoWorld.LOGGER.error("Could not read the inventory links", e);
                    linksUnreadable = true;
                }
            }
        }
        return LINKS;
    }

    private static void saveLinks(MinecraftServer server) {
        CompoundTag tag = new CompoundTag();
        links(server).forEach(tag::putString);
        if (linksUnreadable) {
            CoWorld.LOGGER.error("Not saving the inventory links, the links file could not be read");
            return;
        }
        writeAtomically(linksFile(server), tag);
    }

    /** Only defined survival worlds can be linked, never the hub. */
    public static boolean linkable(String worldId) {
        if ("hub".equals(worldId)) {
            return false;
        }
        return CoWorldManager.definitions().stream()
                .anyMatch(definition -> definition.id().equals(worldId)
                        && GameKind.byId(definition.mode()) == GameKind.SURVIVAL);
    }

    public static @Nullable String groupOf(MinecraftServer server, String worldId) {
        return links(server).get(worldId);
    }

    /** The other worlds sharing a stash with this one. */
    public static List<String> partners(MinecraftServer server, String worldId) {
        String group = groupOf(server, worldId);
        List<String> partners = new ArrayList<>();
        if (group != null) {
            links(server).forEach((world, g) -> {
                if (g.equals(group) && !world.equals(worldId) && CoWorldManager.exists(world)) {
                    partners.add(world);
                }
            });
        }
        // Sorted so callers get a stable order; worlds that no longer exist are left out.
        partners.sort(null);
        return partners;
    }

    /**
     * Links two worlds: {@code worldId} joins the group of {@code otherId}, or both join a group
     * of their own. Returns false if they cannot be linked.
     */
    public static boolean link(MinecraftServer server, String worldId, String otherId) {
        if (worldId.equals(otherId) || !linkable(worldId) || !linkable(otherId)) {
            return false;
        }
        Map<String, String> links = links(server);
        String group = links.get(otherId);
        if (group == null) {
            // The world's old group id is reused only when it has no existing partners, so any
            // group stash files under that id stay in use. Otherwise a new group is made; clearing
            // the sign bit keeps the id non-negative.
            group = links.containsKey(worldId) && partners(server, worldId).isEmpty()
                    ? links.get(worldId)
                    : Long.toHexString(server.overworld().random.nextLong() & Long.MAX_VALUE);
            // otherId gets the group first, so both end up with the same id.
            links.put(otherId, group);
        }
        links.put(worldId, group);
        saveLinks(server);
        CoWorld.LOGGER.info("World {} now shares its inventories with {}", worldId, otherId);
        return true;
    }

    /** Unlinks a world. A group left with a single world is dissolved. */
    public static void unlink(MinecraftServer server, String worldId) {
        Map<String, String> links = links(server);
        String group = links.remove(worldId);
        if (group != null) {
            List<String> rest = links.entrySet().stream()
                    .filter(e -> e.getValue().equals(group))
                    .map(Map.Entry::getKey)
                    .toList();
            // The remaining worlds are counted whether they still exist or not.
            if (rest.size() == 1) {
                links.remove(rest.get(0));
            }
            saveLinks(server);
        }
    }

    /** A world is gone: drop its link. */
    public static void forget(MinecraftServer server, String worldId) {
        unlink(server, worldId);
    }

    private static boolean groupHasWorlds(MinecraftServer server, String group) {
        return links(server).entrySet().stream()
                .anyMatch(e -> e.getValue().equals(group) && CoWorldManager.exists(e.getKey()));
    }

    /* ------------------------------------------------------------------ *
     *  where the stash lives
     * ------------------------------------------------------------------ */

    /** Where a world's stash is filed: "@group" when it is linked, the world id otherwise. */
    private static String stashOf(MinecraftServer server, String worldId) {
        String group = groupOf(server, worldId);
        return group != null ? "@" + group : worldId;
    }

    private static Path groupFile(MinecraftServer server, String group, UUID player) {
        return PlayerStateStore.folder(server, "@" + group).resolve(player + ".dat");
    }

    private static Optional<CompoundTag> readGroup(MinecraftServer server, String group, UUID player) {
        Path file = groupFile(server, group, player);
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try {
            return Optional.of(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
        } catch (IOException e) {
            CoWorld.LOGGER.error("Could not read the shared inventory of {} in group {}", player, group, e);
            PlayerStateStore.keepUnreadable(file);
            return Optional.empty();
        }
    }

    private static boolean writeAtomically(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            // Written to a sibling temp file and then moved, so a reader sees either the old file
            // or the whole new one. Errors, including a file system that cannot move atomically,
            // are only logged, and the old file stays.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            NbtIo.writeCompressed(tag, temp);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            CoWorld.LOGGER.error("Could not write {}", file, e);
            return false;
        }
    }

    /* ------------------------------------------------------------------ *
     *  departure: store where we are
     * ------------------------------------------------------------------ */

    /**
     * Stores the player's stash for the world they leave: in the group file when the world is
     * linked (or was unlinked while they were in it) and the stash came from this group or the
     * group holds none yet, in {@code worldTag} otherwise.
     */
    static void store(ServerPlayer player, String worldId, CompoundTag worldTag) {
        MinecraftServer server = player.server;
        CompoundTag stash = captureStash(player);
        String came = player.getPersistentData().getCompound("PlayerPersisted").getString(STASH_OF);
        // A world unlinked while the player was in it still files their stash under the former group.
        String now = groupOf(server, worldId) == null && came.startsWith("@") ? came : stashOf(server, worldId);
        String group = now.startsWith("@") ? now.substring(1) : null;
        // Written to the group only when the world is linked and either the stash came from this
        // group or the group has none for the player yet. For example, a player who arrived while
        // the world was unlinked has "came" equal to the world id; if the group already holds
        // their stash, it is not overwritten and restore folds this one in later.
        if (group == null || (!now.equals(came) && Files.exists(groupFile(server, group, player.getUUID())))) {
            // No group, or the group already holds a stash this one did not come from:
            // keep it with the world.
            worldTag.merge(stash);
        } else if (writeAtomically(groupFile(server, group, player.getUUID()), stash)) {
            // Tells restore that this world's stash lives in the group file.
            worldTag.putString(SHARED_GROUP, group);
        } else {
            // The group file could not be written: keep the stash with the world.
            worldTag.merge(stash);
        }
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        // These markers belong to the world being left. Set-aside items travel inside the stash
        // captured above.
        persisted.remove(SET_ASIDE);
        persisted.remove(STASH_OF);
    }

    private static CompoundTag captureStash(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.put("Inventory", player.getInventory().save(new ListTag()));
        tag.putInt("SelectedSlot", player.getInventory().selected);
        tag.put("EnderItems", player.getEnderChestInventory().createTag(player.registryAccess()));
        tag.putInt("XpLevel", player.experienceLevel);
        tag.putFloat("XpProgress", player.experienceProgress);
        tag.putInt("XpTotal", player.totalExperience);
        // Copied so later changes to the live list do not alter the stored stash.
        tag.put("SetAside", setAside(player).copy());
        return tag;
    }

    /* ------------------------------------------------------------------ *
     *  arrival: take the stash back out
     * ------------------------------------------------------------------ */

    /** Restores the stash for the world the player arrives in; {@code saved} is that world's
     *  stored data, or empty. */
    static void restore(ServerPlayer player, String worldId, Optional<CompoundTag> saved) {
        MinecraftServer server = player.server;
        String group = groupOf(server, worldId);
        CompoundTag own = saved.orElseGet(CompoundTag::new);
        boolean ownHasStash = own.contains("Inventory");
        CompoundTag toMerge = null;
        boolean consumedOwn = false;

        // A stash filed under a group that no longer has worlds is taken back into this world.
        String former = own.getString(SHARED_GROUP);
        // An orphan is only taken when the world holds no stash itself but points at a former
        // group with no existing world left. Because "former" comes from saved, saved is always
        // present whenever orphan is non-null.
        CompoundTag orphan = !ownHasStash && !former.isEmpty() && !former.equals(group)
                && !groupHasWorlds(server, former) ? takeGroup(server, former, player) : null;
        if (orphan != null) {
            own = orphan;
            ownHasStash = true;
            // Copied so the caller's tag is not changed; the marker is dropped because the stash
            // is back in the world's data.
            saved = Optional.of(saved.get().copy());
            saved.get().merge(orphan);
            saved.get().remove(SHARED_GROUP);
        }

        CompoundTag stash;
        if (group != null) {
            Optional<CompoundTag> shared = readGroup(server, group, player.getUUID());
            if (shared.isPresent()) {
                stash = shared.get();
                // An own stash not marked as belonging to this group is folded in. A taken orphan
                // has no marker, so it is always folded when the world is linked.
                if (ownHasStash && !group.equals(own.getString(SHARED_GROUP))) {
                    // The world still holds a stash of its own: fold it into the group's stash.
                    toMerge = own;
                    consumedOwn = true;
                }
            } else {
                // First time in the group: adopt what the world held, or start anew.
                stash = ownHasStash ? own : new CompoundTag();
                // Whenever the world's stash is folded in or adopted, it is stripped from the
                // world's data below and written to the group file, so it exists in only one
                // place.
                consumedOwn = ownHasStash;
            }
        } else {
            stash = own;
        }

        Inventory inventory = player.getInventory();
        // 10 is the NBT compound tag type; entries of any other type are skipped.
        inventory.load(stash.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = stash.getInt("SelectedSlot");
        player.getEnderChestInventory().fromTag(stash.getList("EnderItems", Tag.TAG_COMPOUND), player.registryAccess());
        player.experienceLevel = stash.getInt("XpLevel");
        player.experienceProgress = stash.getFloat("XpProgress");
        player.totalExperience = stash.getInt("XpTotal");

        // The stash's set-aside items, plus what a merged stash could not place.
        ListTag aside = stash.getList("SetAside", Tag.TAG_COMPOUND).copy();
        if (toMerge != null) {
            mergeInto(player, toMerge, aside);
        }

        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        persisted.put(SET_ASIDE, aside);
        // Lets store tell whether the stash the player carries came from the group they leave.
        persisted.putString(STASH_OF, stashOf(server, worldId));
        // Put back because getCompound returns a fresh detached tag when the key is absent, and
        // changes to it would otherwise be lost.
        player.getPersistentData().put("PlayerPersisted", persisted);

        // Set aside what this world locks and bring back what it no longer does.
        int setAside = setAsideLocked(player, worldId);
        int brought = bringBack(player, worldId);
        int waiting = countWaiting(player, worldId);

        // Only the unlinked case is rewritten here; when the world is linked, consumedOwn is
        // always true after an orphan and the branch below files it under the group.
        if (orphan != null && group == null) {
            // The orphaned stash now lives with this world again.
            CompoundTag rewritten = saved.get().copy();
            rewritten.merge(captureStash(player));
            PlayerStateStore.write(server, worldId, player.getUUID(), rewritten);
        }

        if (consumedOwn && saved.isPresent()) {
            // The world's own stash now lives in the group: drop it from the world's data.
            CompoundTag cleaned = saved.get().copy();
            for (String key : STASH_KEYS) {
                cleaned.remove(key);
            }
            cleaned.putString(SHARED_GROUP, group);
            PlayerStateStore.write(server, worldId, player.getUUID(), cleaned);
            // Captured after set-aside and bring-back, so the group file holds the state the
            // player actually has.
            writeAtomically(groupFile(server, group, player.getUUID()), captureStash(player));
        }

        if (setAside > 0) {
            Chat.actionBar(player, Component.translatable("coworld.inventory.set_aside", setAside)
                    .withStyle(ChatFormatting.GOLD));
        }
        if (setAside > 0 || brought > 0 || waiting > 0) {
            player.sendSystemMessage(summary(setAside, brought, waiting));
        }
    }

    /** Reads and deletes a player's stash in a group; null if there is none or it could not be
     *  deleted. */
    private static @Nullable CompoundTag takeGroup(MinecraftServer server, String group, ServerPlayer player) {
        Optional<CompoundTag> stash = readGroup(server, group, player.getUUID());
        if (stash.isEmpty()) {
            return null;
        }
        try {
            Files.deleteIfExists(groupFile(server, group, player.getUUID()));
        } catch (IOException e) {
            CoWorld.LOGGER.warn("Could not remove the former shared inventory of {} in group {}",
                    player.getScoreboardName(), group, e);
            // Returning null when the delete fails keeps the stash in the group and out of the
            // world, so it is never restored twice.
            return null;
        }
        return stash.get();
    }

    /** The arrival summary shown in chat. */
    private static Component summary(int setAside, int brought, int waiting) {
        Component line = Component.empty();
        if (setAside > 0) {
            line = line.copy().append(Component.translatable("coworld.inventory.summary.aside", setAside)
                    .withStyle(ChatFormatting.GOLD));
        }
        if (brought > 0) {
            // A two-space separator is added only when an earlier part was shown.
            line = line.copy().append(Component.literal(setAside > 0 ? "  " : ""))
                    .append(Component.translatable("coworld.inventory.summary.back", brought)
                            .withStyle(ChatFormatting.GREEN));
        }
        if (waiting > 0) {
            line = line.copy().append(Component.literal(setAside > 0 || brought > 0 ? "  " : ""))
                    .append(Component.translatable("coworld.inventory.summary.waiting", waiting)
                           .withStyle(ChatFormatting.YELLOW));
        }
        return Chat.prefixed(line);
    }

    /** Merges a former stash into the player's inventory, setting aside what does not fit and
     *  every ender chest item, and adding the XP. */
    private static void mergeInto(ServerPlayer player, CompoundTag former, ListTag aside) {
        Inventory scratch = new Inventory(player);
        scratch.load(former.getList("Inventory", Tag.TAG_COMPOUND));
        for (int slot = 0; slot < scratch.getContainerSize(); slot++) {
            ItemStack stack = scratch.getItem(slot);
            // add shrinks the stack by what fit, so the entry records only the remainder.
            if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                // Slot -1 has no home slot, so bringBack puts the item in the first free place.
                aside.add(entry(player, "inv", -1, stack));
            }
        }
        // Every ender chest item of the former stash is set aside rather than merged.
        PlayerEnderChestContainer ender = new PlayerEnderChestContainer();
        ender.fromTag(former.getList("EnderItems", Tag.TAG_COMPOUND), player.registryAccess());
        for (int slot = 0; slot < ender.getContainerSize(); slot++) {
            ItemStack stack = ender.getItem(slot);
            if (!stack.isEmpty()) {
                aside.add(entry(player, "ender", -1, stack));
            }
        }
        for (net.minecraft.nbt.Tag tag : former.getList("SetAside", Tag.TAG_COMPOUND)) {
            aside.add(tag.copy());
        }
        // Only the total points are added; the former level and progress are not used and are
        // derived from the new total.
        player.giveExperiencePoints(former.getInt("XpTotal"));
    }

    private static ListTag setAside(ServerPlayer player) {
        return player.getPersistentData().getCompound("PlayerPersisted").getList(SET_ASIDE, Tag.TAG_COMPOUND);
    }

    private static void setAside(ServerPlayer player, ListTag list) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        persisted.put(SET_ASIDE, list);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    private static CompoundTag entry(ServerPlayer player, String container, int slot, ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Container", container);
        tag.putInt("Slot", slot);
        tag.put("Item", stack.save(player.registryAccess()));
        return tag;
    }

    /** Sets aside the items this world locks. Returns how many. */
    private static int setAsideLocked(ServerPlayer player, String worldId) {
        ListTag aside = setAside(player);
        int count = 0;

        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && lockedIn(worldId, stack) != null) {
                aside.add(entry(player, "inv", slot, stack));
                inventory.setItem(slot, ItemStack.EMPTY);
                count++;
            }
        }

        PlayerEnderChestContainer ender = player.getEnderChestInventory();
        for (int slot = 0; slot < ender.getContainerSize(); slot++) {
            ItemStack stack = ender.getItem(slot);
            if (!stack.isEmpty() && lockedIn(worldId, stack) != null) {
                aside.add(entry(player, "ender", slot, stack));
                ender.setItem(slot, ItemStack.EMPTY);
                count++;
            }
        }

        setAside(player, aside);
        return count;
    }

    /** Brings back the set-aside items this world does not lock. Returns how many came back;
     *  what does not fit stays set aside. */
    private static int bringBack(ServerPlayer player, String worldId) {
        ListTag aside = setAside(player);
        if (aside.isEmpty()) {
            return 0;
        }
        ListTag still = new ListTag();
        int count = 0;
        for (net.minecraft.nbt.Tag tag : aside) {
            CompoundTag entry = (CompoundTag) tag;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), entry.getCompound("Item"));
            // An entry whose item parses as empty is dropped from the list instead of kept.
            if (stack.isEmpty()) {
                continue;
            }
            if (lockedIn(worldId, stack) != null) {
                still.add(entry);
                continue;
            }
            ItemStack left = put(player, entry.getString("Container"), entry.getInt("Slot"), stack);
            if (left.isEmpty()) {
                count++;
            } else {
                // Only what did not fit stays set aside.
                entry.put("Item", left.save(player.registryAccess()));
                still.add(entry);
            }
        }
        setAside(player, still);
        return count;
    }

    /** Puts a stack back where it belonged if it is free, giving back whatever does not fit. */
    private static ItemStack put(ServerPlayer player, String container, int slot, ItemStack stack) {
        if ("ender".equals(container)) {
            PlayerEnderChestContainer ender = player.getEnderChestInventory();
            if (slot >= 0 && slot < ender.getContainerSize() && ender.getItem(slot).isEmpty()) {
                ender.setItem(slot, stack);
                return ItemStack.EMPTY;
            }
            // With no free ender chest slot, the item falls through to the main inventory.
            for (int i = 0; i < ender.getContainerSize(); i++) {
                if (ender.getItem(i).isEmpty()) {
                    ender.setItem(i, stack);
                    return ItemStack.EMPTY;
                }
            }
        }
        Inventory inventory = player.getInventory();
        if ("inv".equals(container) && slot >= 0 && slot < inventory.getContainerSize()
                && inventory.getItem(slot).isEmpty()) {
            inventory.setItem(slot, stack);
            return ItemStack.EMPTY;
        }
        // Copied so the entry's stack is not changed; add shrinks the copy to what did not fit.
        ItemStack copy = stack.copy();
        inventory.add(copy);
        return copy;
    }

    private static int countWaiting(ServerPlayer player, String worldId) {
        int count = 0;
        for (net.minecraft.nbt.Tag tag : setAside(player)) {
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(),
                    ((CompoundTag) tag).getCompound("Item"));
            if (!stack.isEmpty() && lockedIn(worldId, stack) == null) {
                count++;
            }
        }
        return count;
    }

    /* ------------------------------------------------------------------ *
     *  items another mod will not let us move
     * ------------------------------------------------------------------ */

    /**
     * The gate that locks {@code stack} in {@code worldId}, or null if it is not locked there.
     * The item itself, its enchantments and what it contains are all checked.
     */
    public static @Nullable WorldParameter lockedIn(String worldId, ItemStack stack) {
        // Insertion order puts the item's own namespace first, so its gate wins when several lock
        // the stack.
        Set<String> namespaces = new LinkedHashSet<>();
        collectNamespaces(stack, namespaces, 0);
        WorldGroup group = CoWorldManager.get(worldId).orElse(null);
        for (String namespace : namespaces) {
            if (ModGate.lockedIn(group, namespace)) {
                return ModGate.gate(namespace);
            }
        }
        return null;
    }

    /** The mods an item answers to: its own item, its enchantments and what is inside it. */
    private static void collectNamespaces(ItemStack stack, Set<String> namespaces, int depth) {
        // Nesting is followed to depth 4, so at most five levels of containers are inspected.
        if (stack.isEmpty() || depth > 4) {
            return;
        }
        namespaces.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
        for (DataComponentType<?> component : new DataComponentType[]{
                DataComponents.ENCHANTMENTS, DataComponents.STORED_ENCHANTMENTS}) {
            if (stack.get(component) instanceof ItemEnchantments enchantments) {
                enchantments.keySet().forEach(holder -> holder.unwrapKey().ifPresent(
                        key -> namespaces.add(key.location().getNamespace())));
            }
        }
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            container.nonEmptyItems().forEach(inner -> collectNamespaces(inner, namespaces, depth + 1));
        }
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            bundle.items().forEach(inner -> collectNamespaces(inner, namespaces, depth + 1));
        }
    }

    /* ------------------------------------------------------------------ *
     *  bringing items back as soon as they fit
     * ------------------------------------------------------------------ */

    /** Every couple of seconds: brings back what the world can now hold. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs every 40 ticks, two seconds at 20 ticks per second, and never for dead players.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 40 != 0 || !player.isAlive()) {
            return;
        }
        ListTag aside = setAside(player);
        if (aside.isEmpty()) {
            return;
        }
        String worldId = CoWorldManager.worldIdOf(player.level());
        // While the carried inventory belongs to another world, bringing items back would apply
        // the wrong world's locks.
        if (!worldId.equals(WorldTravel.carriedWorld(player))) {
            // Only in the world the carried inventory belongs to.
            return;
        }
        int brought = bringBack(player, worldId);
        if (brought > 0) {
            Chat.actionBar(player, Component.translatable("coworld.inventory.brought_back", brought)
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    /** The counts for the HUD: all set-aside items, and those this world would let back. */
    public static int[] setAsideCounts(ServerPlayer player) {
        String worldId = CoWorldManager.worldIdOf(player.level());
        ListTag aside = setAside(player);
        // Index 0 is every set-aside item; index 1 is those this world does not lock.
        return new int[]{aside.size(), countWaiting(player, worldId)};
    }
}
