package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.PlayerWorldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Daily quest board: three deterministic quests per player per Minecraft day, drawn from a template
 * pool with a random seeded from the player's UUID and the day, so the same quests come back after
 * a relog and a new set is drawn on a new in-game day. Progress is advanced by the event handlers
 * below and completed quests pay coins + XP and bump the Quests leaderboard.
 */
@EventBusSubscriber(modid = "coworld")
public final class Quests {

    /**
     * Key of the per-player compound that holds the current day number and its quest list.
     */
    private static final String KEY = "Quests";
    public static final int PER_DAY = 3;

    /** What gameplay action a quest counts. Names are stored as the quest's NBT type. */
    public enum Type { KILL, MINE, HARVEST, BREED, FISH, CRAFT, SMELT }

    /** Template pool: target {@code "monster"} matches any enemy; otherwise an entity/item id or a
     *  generic token ({@code coal}, {@code iron}, {@code diamond}, {@code log}, {@code stone},
     *  {@code crop}, {@code animal}, {@code fish}). */
    private record Template(Type type, String target, int min, int max, float coinsPer) {}

    /**
     * The order is part of the deterministic draw. Reordering, adding or removing entries changes
     * which quests a given seed picks, including for the current day.
     */
    private static final List<Template> TEMPLATES = List.of(
            new Template(Type.KILL, "monster", 15, 25, 2.0f),
            new Template(Type.KILL, "minecraft:zombie", 8, 14, 2.5f),
            new Template(Type.KILL, "minecraft:skeleton", 6, 12, 3.0f),
            new Template(Type.KILL, "minecraft:spider", 6, 10, 3.0f),
            new Template(Type.KILL, "minecraft:creeper", 3, 6, 6.0f),
            new Template(Type.MINE, "coal", 12, 24, 1.5f),
            new Template(Type.MINE, "iron", 6, 12, 3.0f),
            new Template(Type.MINE, "diamond", 2, 4, 25.0f),
            new Template(Type.MINE, "log", 32, 64, 0.6f),
            new Template(Type.MINE, "stone", 96, 160, 0.2f),
            new Template(Type.HARVEST, "crop", 16, 32, 1.0f),
            new Template(Type.BREED, "animal", 3, 6, 6.0f),
            new Template(Type.FISH, "fish", 3, 8, 6.0f),
            new Template(Type.CRAFT, "minecraft:bread", 8, 16, 1.5f),
            new Template(Type.CRAFT, "minecraft:torch", 32, 64, 0.4f),
            new Template(Type.SMELT, "minecraft:iron_ingot", 8, 16, 3.0f));

    private Quests() {}

    public static boolean enabled(ServerPlayer p) {
        return WorldParams.isActive(p.level(), Parameters.DAILY_QUESTS);
    }

    /** Returns today's quest list, generating it on first call after a day rollover. */
    public static ListTag today(ServerPlayer p) {
        CompoundTag store = PlayerWorldData.get(p);
        CompoundTag quests = store.getCompound(KEY);
        // One in-game day is 24000 ticks, so a day time of 50000 falls on day 2.
        long day = p.level().getDayTime() / 24000L;
        // A missing or stale day triggers a fresh draw. That wipes the previous day's progress.
        if (!quests.contains("Day") || quests.getLong("Day") != day) {
            quests = draw(p, day);
            // Stored back because progress() edits the returned list's tags in place. Those edits
            // only persist if the list belongs to the stored compound.
            store.put(KEY, quests);
        }
        return quests.getList("List", Tag.TAG_COMPOUND);
    }

    /** Deterministic draw of {@link #PER_DAY} quests for {@code day}. */
    private static CompoundTag draw(ServerPlayer p, long day) {
        // The seed depends only on the UUID's high bits and the day. The same player on the same
        // day always gets the same quests, even after a relog.
        Random rng = new Random(p.getUUID().getMostSignificantBits() ^ (day * 0x9E3779B97F4A7C15L));
        List<Template> pool = new ArrayList<>(TEMPLATES);
        ListTag out = new ListTag();
        for (int i = 0; i < PER_DAY && !pool.isEmpty(); i++) {
            // Removing the chosen template means no template appears twice in one day.
            Template t = pool.remove(rng.nextInt(pool.size()));
            CompoundTag quest = new CompoundTag();
            // The range is inclusive, so a template of 15..25 can yield any target from 15 to 25.
            int need = t.min + rng.nextInt(t.max - t.min + 1);
            quest.putString("Type", t.type.name());
            quest.putString("Target", t.target);
            quest.putInt("Need", need);
            quest.putInt("Have", 0);
            // Coins are the target times the per-unit rate, rounded, with a floor of 5. For
            // example, 3 creepers at 6.0 pay 18 and 2 diamonds at 25.0 pay 50.
            quest.putInt("Coins", Math.max(5, Math.round(need * t.coinsPer)));
            quest.putBoolean("Done", false);
            out.add(quest);
        }
        CompoundTag wrapper = new CompoundTag();
        wrapper.putLong("Day", day);
        wrapper.put("List", out);
        return wrapper;
    }

    /**
     * Advances matching incomplete quests by {@code amount}. A {@code null} target counts for any
     * target of the given type; completed quests are pinned at {@code Need} and fire the reward.
     */
    public static void progress(ServerPlayer p, Type type, @Nullable String target, int amount) {
        if (!enabled(p)) return;
        for (Tag e : today(p)) {
            CompoundTag quest = (CompoundTag) e;
            // Skipping finished quests is what keeps a reward from being paid twice.
            if (quest.getBoolean("Done")) continue;
            if (!quest.getString("Type").equals(type.name())) continue;
            // A null target matches every quest of the type. Fishing relies on this.
            if (target != null && !quest.getString("Target").equals(target)) continue;
            int need = quest.getInt("Need");
            // Have never exceeds Need, so an overshoot such as crafting a stack of 4 at 30/32 is
            // clamped to 32.
            int have = Math.min(need, quest.getInt("Have") + amount);
            quest.putInt("Have", have);
            if (have >= need) complete(p, quest);
        }
    }

    /** Pays the quest reward (coins, XP of at least 10 or the coin amount, leaderboard credit) and notifies. */
    private static void complete(ServerPlayer p, CompoundTag quest) {
        // Marked done before paying, so the quest is already closed when the reward goes out.
        quest.putBoolean("Done", true);
        int coins = quest.getInt("Coins");
        Component what = describe(quest);
        Economy.earn(p, coins, Economy.Source.QUESTS);
        // XP equals the coin reward, but never less than 10.
        int xp = Math.max(10, coins);
        p.giveExperiencePoints(xp);
        Leaderboards.add(p, "Quests", 1L);
        Chat.title(p, Component.translatable("coworld.quest.done").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                what, 5, 40, 10);
        p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.7f, 1.3f);
        Achievements.onQuestDone(p);
    }

    /** Human-readable quest line. Shared with the progression screen. */
    public static Component describe(CompoundTag q) {
        String verb = q.getString("Type").toLowerCase();
        String target = q.getString("Target");
        ResourceLocation id = ResourceLocation.tryParse(target);
        Component thing;
        // The colon check comes first because a bare token like "coal" would otherwise parse as a
        // namespaced id. It would then show an item name instead of the generic token text.
        if (target.contains(":") && id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            thing = BuiltInRegistries.ENTITY_TYPE.get(id).getDescription();
        } else if (target.contains(":") && id != null && BuiltInRegistries.ITEM.containsKey(id)) {
            thing = BuiltInRegistries.ITEM.get(id).getDescription();
        } else {
            // Generic tokens such as "monster" or "crop" use their own translation keys.
            thing = Component.translatable("coworld.quest.target." + target);
        }
        return Component.translatable("coworld.quest." + verb, q.getInt("Need"), thing);
    }

    // --- progress hooks -----------------------------------------------------------------------

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead instanceof Enemy)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
        // A single kill can advance both the generic "monster" quest and a quest for the specific
        // mob id.
        progress(p, Type.KILL, "monster", 1);
        progress(p, Type.KILL, BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType()).toString(), 1);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Blocks broken in creative mode never count.
        if (!(event.getPlayer() instanceof ServerPlayer p) || p.isCreative()) return;
        BlockState s = event.getState();
        // The else-if chain means each block counts toward at most one target. Crops count only at
        // full growth.
        if (s.is(BlockTags.COAL_ORES)) progress(p, Type.MINE, "coal", 1);
        else if (s.is(BlockTags.IRON_ORES)) progress(p, Type.MINE, "iron", 1);
        else if (s.is(BlockTags.DIAMOND_ORES)) progress(p, Type.MINE, "diamond", 1);
        else if (s.is(BlockTags.LOGS)) progress(p, Type.MINE, "log", 1);
        else if (s.is(Tags.Blocks.STONES) || s.is(Blocks.STONE) || s.is(Blocks.DEEPSLATE))
            progress(p, Type.MINE, "stone", 1);
        else if (s.getBlock() instanceof CropBlock crop && crop.isMaxAge(s))
            progress(p, Type.HARVEST, "crop", 1);
    }

    @SubscribeEvent
    public static void onBreed(BabyEntitySpawnEvent event) {
        // Only breeding caused by a server player counts.
        if (event.getCausedByPlayer() instanceof ServerPlayer p) progress(p, Type.BREED, "animal", 1);
    }

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Counts the whole crafted stack, so one torch craft adds as many as the recipe yields.
        progress(p, Type.CRAFT, BuiltInRegistries.ITEM.getKey(event.getCrafting().getItem()).toString(),
                event.getCrafting().getCount());
    }

    @SubscribeEvent
    public static void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        progress(p, Type.SMELT, BuiltInRegistries.ITEM.getKey(event.getSmelting().getItem()).toString(),
                event.getSmelting().getCount());
    }
}
