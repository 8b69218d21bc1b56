/*
 * Runs the server side of forge crafting as a per-player session state machine. open checks that
 * the forge world parameter is active, sends the forgeable recipes with their grouped materials
 * and an affordability flag, and stores an idle session (id 0) holding the forge position. handle
 * then serves client actions: CLOSE drops the session, START checks reach and materials and stores
 * a numbered, timestamped session, and FINISH matches that id and calls finish. finish consumes
 * ingredients, turns three client scores into a rhythm, rolls and applies the item through
 * Forging, delivers it, and reopens the screen with a tier-dependent sound or world announcement.
 * forget clears the session when the player logs out.
 */
package com.belrovio.coworld.content.forge;

import com.belrovio.coworld.net.ForgePayloads;
import com.belrovio.coworld.util.Chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server authority for the Forge: which recipes a player is shown, the timing
 * check on the craft, the item roll and its application, and the spectacle
 * (toast sound + chat announcement).
 */
public final class ForgeService {
    private ForgeService() {}

    /** Distance from which a player may keep working the forge. */
    private static final double REACH = 8.0;
    /** Crafts finished faster than this have their skill capped. */
    private static final long MIN_MILLIS = 5000L;

    /**
     * An id of 0 marks an idle session, which FINISH rejects. Idle sessions hold a placeholder
     * recipe and a start time of 0.
     */
    private record Session(int id, ResourceLocation recipe, BlockPos forge, long started) {}

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Incremented on every START for all players, so each crafting attempt gets a fresh id.
     */
    private static int nextSession = 1;

    /** Whether the forge parameter is active in the player's world. */
    private static boolean forgeActive(ServerPlayer player) {
        return com.belrovio.coworld.param.WorldParams.isActive(player.level(),
                com.belrovio.coworld.param.Parameters.FORGE);
    }

    // ----- recipe enumeration -----

    /** The forgeable crafting recipes, deduplicated by output item. */
    private static List<RecipeHolder<CraftingRecipe>> recipes(ServerPlayer player) {
        // Insertion-ordered, and putIfAbsent keeps the first recipe seen for each result item, in
        // the recipe manager's order.
        Map<ResourceLocation, RecipeHolder<CraftingRecipe>> byResult = new LinkedHashMap<>();
        for (RecipeHolder<CraftingRecipe> holder : player.server.getRecipeManager()
                .getAllRecipesFor(RecipeType.CRAFTING)) {
            ItemStack result = holder.value().getResultItem(player.registryAccess());
            if (result.isEmpty() || !Forging.isForgeable(result)) {
                continue;
            }
            // skip recipes without ingredients
            if (holder.value().getIngredients().isEmpty()) {
                continue;
            }
            byResult.putIfAbsent(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()),
                    holder);
        }
        List<RecipeHolder<CraftingRecipe>> out = new ArrayList<>(byResult.values());
        // Sorts by category ordinal, then by the result's max durability ascending. For example, a
        // 250-durability tool sorts before a 1561-durability tool of the same category.
        out.sort(java.util.Comparator
                .comparingInt((RecipeHolder<CraftingRecipe> r) -> Forging.categoryOf(
                        r.value().getResultItem(player.registryAccess()).getItem()).ordinal())
                .thenComparingInt(r -> r.value().getResultItem(player.registryAccess()).getMaxDamage()));
        return out;
    }

    /**
     * Searches only the filtered forgeable list, so an id outside it returns null and is refused
     * by the callers.
     */
    private static @Nullable RecipeHolder<CraftingRecipe> recipe(ServerPlayer player, ResourceLocation id) {
        for (RecipeHolder<CraftingRecipe> holder : recipes(player)) {
            if (holder.id().equals(id)) {
                return holder;
            }
        }
        return null;
    }

    // ----- ingredient accounting -----

    /** Matches each ingredient to an inventory slot; removes the items unless simulating. */
    private static boolean take(ServerPlayer player, List<Ingredient> ingredients, boolean simulate) {
        // Greedy first-fit. Each non-empty ingredient claims one item from the first slot that
        // still has count and matches. For example, two diamond ingredients and one stick, with a
        // single diamond held, fail on the second diamond and return false before anything is
        // removed.
        var inv = player.getInventory();
        // working copy so a failed check leaves the inventory untouched
        int[] left = new int[inv.getContainerSize()];
        for (int i = 0; i < left.length; i++) {
            left[i] = inv.getItem(i).getCount();
        }
        int[] taken = new int[left.length];
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (int i = 0; i < left.length && !found; i++) {
                if (left[i] > 0 && ingredient.test(inv.getItem(i))) {
                    left[i]--;
                    taken[i]++;
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        // Items are removed only after every ingredient has found a slot, so a failed match never
        // takes anything.
        if (!simulate) {
            for (int i = 0; i < taken.length; i++) {
                if (taken[i] > 0) {
                    inv.removeItem(i, taken[i]);
                }
            }
        }
        return true;
    }

    /** Distinct material stacks of a recipe, counts summed per item. */
    private static List<ItemStack> materials(List<Ingredient> ingredients) {
        // Groups ingredients by their first listed item. For example, diamond, diamond, stick
        // yields diamond ×2 and stick ×1, with blank slots skipped.
        List<ItemStack> out = new ArrayList<>();
        List<Ingredient> seen = new ArrayList<>();
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty() || ingredient.getItems().length == 0) {
                continue;
            }
            int index = -1;
            for (int i = 0; i < seen.size(); i++) {
                // two diamonds and a stick: both slots accept the same first item
                if (seen.get(i).getItems()[0].getItem() == ingredient.getItems()[0].getItem()) {
                    index = i;
                }
            }
            if (index < 0) {
                seen.add(ingredient);
                out.add(new ItemStack(ingredient.getItems()[0].getItem(), 1));
            } else {
                out.get(index).grow(1);
            }
        }
        return out;
    }

    // ----- work -----

    public static void open(ServerPlayer player, BlockPos at) {
        open(player, at, true);
    }

    /**
     * announce is false when finish reopens the screen, so the crackle sound plays only on a fresh
     * open.
     */
    private static void open(ServerPlayer player, BlockPos at, boolean announce) {
        if (!forgeActive(player)) {
            Chat.actionBar(player, Component.translatable("coworld.forge.inactive").withStyle(ChatFormatting.GRAY));
            return;
        }
        List<ForgePayloads.Recipe> list = new ArrayList<>();
        for (RecipeHolder<CraftingRecipe> holder : recipes(player)) {
            List<Ingredient> ings = holder.value().getIngredients();
            // The last argument is a simulated take, telling the client whether the player can
            // currently afford each recipe.
            list.add(new ForgePayloads.Recipe(holder.id(),
                    holder.value().getResultItem(player.registryAccess()).copy(),
                    materials(ings), take(player, ings, true)));
        }
        // Replaces any existing session with an idle one at this forge. A craft in progress loses
        // its id, and a later FINISH for it is ignored.
        SESSIONS.put(player.getUUID(), new Session(0, ResourceLocation.withDefaultNamespace("air"), at, 0L));
        PacketDistributor.sendToPlayer(player, new ForgePayloads.Open(at, list));
        if (announce) {
            player.playNotifySound(net.minecraft.sounds.SoundEvents.BLASTFURNACE_FIRE_CRACKLE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.9f);
        }
    }

    public static void handle(ServerPlayer player, ForgePayloads.Action action) {
        Session session = SESSIONS.get(player.getUUID());
        switch (action.kind()) {
            case CLOSE -> SESSIONS.remove(player.getUUID());
            case START -> {
                // START needs the session created by open for its forge position, plus an active
                // world parameter and reach.
                if (session == null || !forgeActive(player) || !near(player, session.forge())) {
                    return;
                }
                RecipeHolder<CraftingRecipe> holder = recipe(player, action.recipe());
                // Only checks the materials here; nothing is consumed until finish.
                if (holder == null || !take(player, holder.value().getIngredients(), true)) {
                    Chat.error(player, net.minecraft.network.chat.Component
                            .translatable("coworld.forge.missing"));
                    return;
                }
                // Records wall-clock milliseconds for the minimum-duration check in finish.
                Session started = new Session(nextSession++, holder.id(), session.forge(),
                        System.currentTimeMillis());
                SESSIONS.put(player.getUUID(), started);
                PacketDistributor.sendToPlayer(player, new ForgePayloads.Start(started.id(),
                        holder.value().getResultItem(player.registryAccess()).copy(),
                        player.getRandom().nextLong()));
            }
            case FINISH -> {
                // The action must name the current non-idle session id, so a stale or repeated
                // FINISH is ignored.
                if (session == null || session.id() == 0 || session.id() != action.session()
                        || !near(player, session.forge())) {
                    return;
                }
                finish(player, session, action);
            }
            default -> {}
        }
    }

    private static boolean near(ServerPlayer player, BlockPos forge) {
        // Compares the squared distance to the block centre with 8², which is 64.
        return player.distanceToSqr(forge.getX() + 0.5, forge.getY() + 0.5, forge.getZ() + 0.5) <= REACH * REACH;
    }

    private static void finish(ServerPlayer player, Session session, ForgePayloads.Action action) {
        RecipeHolder<CraftingRecipe> holder = recipe(player, session.recipe());
        // Consumes for real this time; if materials were lost since START, it reports them missing
        // and keeps the session unchanged.
        if (holder == null || !take(player, holder.value().getIngredients(), false)) {
            Chat.error(player, net.minecraft.network.chat.Component
                    .translatable("coworld.forge.missing"));
            return;
        }
        // Scores arrive as thousandths and are clamped to 0..1. For example, heat 900, hammer 600
        // and quench 1200 give 0.9, 0.6 and 1.0, for a rhythm of about 0.833.
        double heat = Mth.clamp(action.heat() / 1000.0, 0.0, 1.0);
        double hammer = Mth.clamp(action.hammer() / 1000.0, 0.0, 1.0);
        double quench = Mth.clamp(action.quench() / 1000.0, 0.0, 1.0);
        double rhythm = (heat + hammer + quench) / 3.0;
        if (System.currentTimeMillis() - session.started() < MIN_MILLIS) {
            rhythm = Math.min(rhythm, 0.2); // cap the skill of crafts finished too quickly
        }

        ItemStack forged = holder.value().getResultItem(player.registryAccess()).copy();
        Forging.Roll roll = Forging.roll(forged, rhythm, player.getRandom());
        Forging.apply(forged, roll, player.getGameProfile().getName());
        // Gives a copy and drops another copy at the player if the inventory refuses it.
        if (!player.getInventory().add(forged.copy())) {
            player.drop(forged.copy(), false);
        }
        // Returning to an idle session means the same session id cannot finish twice.
        SESSIONS.put(player.getUUID(), new Session(0, session.recipe(), session.forge(), 0L));
        PacketDistributor.sendToPlayer(player, new ForgePayloads.Result(forged,
                roll.tier().ordinal(), (int) Math.round(rhythm * 100)));
        // back to the forge screen with a refreshed recipe list
        open(player, session.forge(), false);

        // spectacle gradient
        switch (roll.tier()) {
            // Highest tiers announce to everyone in the world, with the item name showing the
            // forged stack on hover.
            case LEGENDARY, MYTHIC -> {
                player.playNotifySound(net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
                net.minecraft.network.chat.Component name = forged.getHoverName().copy()
                        .withStyle(s -> s.withHoverEvent(new net.minecraft.network.chat.HoverEvent(
                                net.minecraft.network.chat.HoverEvent.Action.SHOW_ITEM,
                                new net.minecraft.network.chat.HoverEvent.ItemStackInfo(forged))));
                Chat.forWorld(player.level(), p -> Chat.info(p,
                        net.minecraft.network.chat.Component.translatable("coworld.forge.announce",
                                player.getDisplayName(), name, roll.tier().displayName())));
            }
            case EPIC, RARE -> player.playNotifySound(net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
            case DEFECTIVE -> player.playNotifySound(net.minecraft.sounds.SoundEvents.ITEM_BREAK,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.7f);
            default -> player.playNotifySound(net.minecraft.sounds.SoundEvents.ANVIL_USE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.2f);
        }
    }

    /**
     * Called from ForgeAbilities.onLogout so no session outlives the player's connection.
     */
    public static void forget(ServerPlayer player) {
        SESSIONS.remove(player.getUUID());
    }
}
