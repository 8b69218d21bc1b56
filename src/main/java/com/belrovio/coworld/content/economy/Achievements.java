/*
 * Awards one-time achievements for a player in the current world; each pays coins and shows a
 * toast with its icon and a sound. The event hooks and the on* methods called from elsewhere add
 * to counters through count, then call grant once a threshold is met. grant checks the world
 * parameter, skips ids already held and ignores ids absent from ALL. Both the held set and the
 * counters are compounds in PlayerWorldData, written back after every change.
 */
package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.content.EliteMobs;
import com.belrovio.coworld.content.MiniBosses;
import com.belrovio.coworld.net.ToastPayload;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.world.PlayerWorldData;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Achievement ledger.
 *
 * <p>Grants fire from the events that mean each thing happened — kills, blocks,
 * income, skill levels — give the reward coins, and announce it with a {@link
 * ToastPayload} toast. Counters are per-player per-world, so "100 kills" means
 * *your* kills.
 */
@EventBusSubscriber(modid = "coworld")
public final class Achievements {

    /**
     * Compound of held achievement ids, each mapped to the game time it was granted.
     */
    private static final String KEY = "Achievements";

    /**
     * Compound of named int counters such as kills, logs and quests.
     */
    private static final String COUNTERS = "Counters";
    /**
     * Base coin reward; hard achievements pay four times this, 200 coins.
     */
    private static final int REWARD = 50;

    /**
     * The hard flag picks the larger reward and the challenge sound, and is passed on in the
     * toast.
     */
    public record Achievement(String id, Item icon, boolean hard) {}

    /**
     * Each id is also the suffix of the translation key coworld.achievement.<id>; grant does
     * nothing for an id not listed here.
     */
    public static final List<Achievement> ALL = List.of(
            new Achievement("first_blood", Items.WOODEN_SWORD, false),
            new Achievement("hunter", Items.IRON_SWORD, false),
            new Achievement("slayer", Items.NETHERITE_SWORD, true),
            new Achievement("first_diamond", Items.DIAMOND, false),
            new Achievement("lumberjack", Items.OAK_LOG, false),
            new Achievement("wealthy", Items.GOLD_INGOT, false),
            new Achievement("tycoon", Items.GOLD_BLOCK, true),
            new Achievement("questing", Items.WRITABLE_BOOK, false),
            new Achievement("hero", Items.ENCHANTED_BOOK, true),
            new Achievement("apprentice", Items.EXPERIENCE_BOTTLE, false),
            new Achievement("master", Items.NETHER_STAR, true),
            new Achievement("elite_hunter", Items.GOLDEN_HELMET, false),
            new Achievement("boss_slayer", Items.WITHER_SKELETON_SKULL, true),
            new Achievement("blood_moon", Items.REDSTONE_BLOCK, true),
            new Achievement("defender", Items.SHIELD, true),
            new Achievement("gambler", Items.GOLD_NUGGET, false),
            new Achievement("customer", Items.EMERALD, false),
            new Achievement("merchant", Items.CHEST, false),
            new Achievement("bounty_hunter", Items.CROSSBOW, true),
            new Achievement("homebody", Items.RED_BED, false));

    private Achievements() {}

    public static boolean enabled(ServerPlayer player) {
        return WorldParams.isActive(player.level(), Parameters.CUSTOM_ADVANCEMENTS);
    }

    /**
     * Only the key's presence matters; the stored game time is not read.
     */
    public static boolean has(ServerPlayer player, String id) {
        return PlayerWorldData.get(player).getCompound(KEY).contains(id);
    }

    /** Grant an achievement: record it, pay the reward, tell the player. */
    public static void grant(ServerPlayer player, String id) {
        if (!enabled(player)) {
            return;
        }
        if (has(player, id)) {
            return;
        }
        // Looked up after the has check, so an unknown id returns without writing anything.
        Achievement achievement = ALL.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
        if (achievement == null) {
            return;
        }
        CompoundTag done = PlayerWorldData.get(player).getCompound(KEY);
        done.putLong(id, player.level().getGameTime());
        // Writing the compound back keeps the grant when the key was absent, since getCompound
        // then returns a new tag not attached to the player data.
        PlayerWorldData.get(player).put(KEY, done);

        int reward = achievement.hard ? REWARD * 4 : REWARD;
        // Paid after the record is written, so a second trigger stops at the has check and pays
        // nothing.
        Economy.earn(player, reward, Economy.Source.QUESTS);

        PacketDistributor.sendToPlayer(player, new ToastPayload(
                "coworld.achievement.unlocked",
                "coworld.achievement." + id,
                BuiltInRegistries.ITEM.getKey(achievement.icon).toString(),
                achievement.hard));
        player.playNotifySound(achievement.hard
                        ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.7F, 1.1F);
    }

    /**
     * Adds by to a named counter, starting from 0 when it is missing, stores it and returns the
     * new total; it does not check the world parameter, so callers decide whether counting
     * applies.
     */
    public static int count(ServerPlayer player, String counter, int by) {
        CompoundTag counters = PlayerWorldData.get(player).getCompound(COUNTERS);
        int value = counters.getInt(counter) + by;
        counters.putInt(counter, value);
        // Written back for the same reason as in grant: a missing compound comes back detached.
        PlayerWorldData.get(player).put(COUNTERS, counters);
        return value;
    }

    /** Progression medals for reaching skill levels. */
    static void onSkillLevel(ServerPlayer player, int level) {
        // Both thresholds are tested on each call; at level 35 both grants run, and any already
        // held return at once.
        if (level >= 10) {
            grant(player, "apprentice");
        }
        if (level >= 30) {
            grant(player, "master");
        }
    }

    /** Counts a finished quest and grants the quest medals. */
    static void onQuestDone(ServerPlayer player) {
        // The quest counter rises even while achievements are off, since only grant checks the
        // parameter; the tenth quest grants questing, the fiftieth hero.
        int done = count(player, "quests", 1);
        if (done >= 10) {
            grant(player, "questing");
        }
        if (done >= 50) {
            grant(player, "hero");
        }
    }

    /** Wealth medals for reaching a coin balance. */
    static void onBalance(ServerPlayer player, long balance) {
        if (balance >= 1_000) {
            grant(player, "wealthy");
        }
        if (balance >= 10_000) {
            grant(player, "tycoon");
        }
    }

    // ---------------- event hooks ----------------

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Only deaths of mobs implementing Enemy count.
        if (!(event.getEntity() instanceof Enemy)) {
            return;
        }
        // The damage source's causing entity, so a kill counts for the player who dealt it, such
        // as the shooter of an arrow.
        Object source = event.getSource().getEntity();
        if (!(source instanceof ServerPlayer player) || !enabled(player)) {
            return;
        }
        // Called on every qualifying kill but pays only the first time; the kill count then grants
        // hunter at 100 and slayer at 1000.
        grant(player, "first_blood");
        int kills = count(player, "kills", 1);
        if (kills >= 100) {
            grant(player, "hunter");
        }
        if (kills >= 1_000) {
            grant(player, "slayer");
        }
        // Mini-boss is tested first, so a mini-boss that also carries an elite affix gives only
        // boss_slayer.
        if (MiniBosses.kindOf(event.getEntity()).isPresent()) {
            grant(player, "boss_slayer");
        } else if (EliteMobs.affixOf(event.getEntity()).isPresent()) {
            grant(player, "elite_hunter");
        }
    }

    /**
     * Counts block breaks by players outside creative mode.
     */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !enabled(player)
                || player.isCreative()) {
            return;
        }
        // Diamond ore needs no counter; logs must reach 500 breaks, counted only while
        // achievements are enabled.
        if (event.getState().is(BlockTags.DIAMOND_ORES)) {
            grant(player, "first_diamond");
        } else if (event.getState().is(BlockTags.LOGS)) {
            if (count(player, "logs", 1) >= 500) {
                grant(player, "lumberjack");
            }
        }
    }
}
