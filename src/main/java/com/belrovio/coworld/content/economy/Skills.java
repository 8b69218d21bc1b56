package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.PlayerWorldData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * Skill levels: passive XP from actions — mining, woodcutting, farming, combat, fishing — with a
 * small reward at higher levels (bonus block drops, harder hits, extra fish). XP per level grows as
 * {@code 40 + 20*level} so leveling slows down, and a level-up shows a title, plays a sound and
 * touches the leaderboards. Gated by {@link Parameters#SKILLS}.
 */
@EventBusSubscriber(modid = "coworld")
public final class Skills {

    /** Skill axis stored as lowercase NBT keys and used for the {@code coworld.skill.<key>} names. */
    public enum Skill {
        /**
         * Changing a constant name renames its stored NBT key and its translation key, which
         * orphans saved XP.
         */
        MINING, WOODCUTTING, FARMING, COMBAT, FISHING;

        public String key() {
            return name().toLowerCase();
        }
    }

    public static final int MAX_LEVEL = 50;
    private static final String KEY = "Skills";

    private Skills() {}

    public static boolean enabled(ServerPlayer p) {
        return WorldParams.isActive(p.level(), Parameters.SKILLS);
    }

    /** XP needed to climb from {@code level} to {@code level + 1} (linearly growing cost). */
    public static int toNext(int level) {
        // Level 0 costs 40, level 1 costs 60, level 2 costs 80. Reaching the level 50 cap takes
        // 26500 XP in total.
        return 40 + 20 * level;
    }

    /** Raw cumulative XP in a skill, or 0 if never trained. */
    public static int xp(ServerPlayer p, Skill skill) {
        return PlayerWorldData.get(p).getCompound(KEY).getInt(skill.key());
    }

    /** Current level in a skill. */
    public static int level(ServerPlayer p, Skill skill) {
        return levelFor(xp(p, skill));
    }

    /** Level reached with cumulative {@code xp}, walking the thresholds up to {@link #MAX_LEVEL}. */
    public static int levelFor(int xp) {
        int level = 0;
        int remaining = xp;
        // 100 XP pays 40 and then 60, which ends at level 2 with nothing left over.
        while (level < MAX_LEVEL && remaining >= toNext(level)) {
            remaining -= toNext(level);
            level++;
        }
        return level;
    }

    /** XP already gathered within the current level bracket. */
    public static int progress(int xp) {
        int level = 0;
        int remaining = xp;
        // Same walk as levelFor. At MAX_LEVEL the loop stops, so the remainder can grow beyond
        // toNext(50).
        while (level < MAX_LEVEL && remaining >= toNext(level)) {
            remaining -= toNext(level);
            level++;
        }
        return remaining;
    }

    /** Sum of all skill levels. */
    public static long totalLevel(ServerPlayer p) {
        long total = 0;
        for (Skill s : Skill.values()) total += level(p, s);
        return total;
    }

    /**
     * Adds {@code amount} XP to a skill and fires level-up feedback if a threshold was crossed.
     * No-op when disabled or {@code amount <= 0}; the leaderboards are touched on level-up.
     */
    public static void gain(ServerPlayer p, Skill skill, int amount) {
        if (!enabled(p) || amount <= 0) return;
        // The compound is written back on the next line. Without that, the first gain for a player
        // with no skills entry would be lost.
        CompoundTag all = PlayerWorldData.get(p).getCompound(KEY);
        int before = levelFor(all.getInt(skill.key()));
        all.putInt(skill.key(), all.getInt(skill.key()) + amount);
        PlayerWorldData.get(p).put(KEY, all);
        int after = levelFor(all.getInt(skill.key()));
        // A single large gain can jump several levels, but the feedback fires once with the final
        // level.
        if (after > before) {
            Chat.title(p,
                    Component.translatable("coworld.skill.level_up")
                            .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD),
                    Component.translatable("coworld.skill.level_up_sub",
                            Component.translatable("coworld.skill." + skill.key()), after)
                            .withStyle(ChatFormatting.WHITE),
                    5, 40, 10);
            p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.2f);
            Leaderboards.touch(p);
            Achievements.onSkillLevel(p, after);
        }
    }

    /** True with probability equal to the skill's level percent (used for bonus-drop rolls). */
    private static boolean lucky(ServerPlayer p, Skill skill) {
        // The level is used as a percent, so the cap of 50 gives at most a 50% chance.
        return p.getRandom().nextInt(100) < level(p, skill);
    }

    // --- XP hooks -----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer p) || !enabled(p)) return;
        BlockState s = event.getState();
        Skill skill;
        int xp;
        // Ores are checked before stone, so an ore never falls into the one-point stone branch.
        if (s.is(Tags.Blocks.ORES)) {
            skill = Skill.MINING; xp = 8;
        } else if (s.is(BlockTags.LOGS)) {
            skill = Skill.WOODCUTTING; xp = 3;
        } else if (s.getBlock() instanceof CropBlock crop && crop.isMaxAge(s)) {
            skill = Skill.FARMING; xp = 4;
        } else if (s.is(Tags.Blocks.STONES) || s.is(BlockTags.BASE_STONE_OVERWORLD)) {
            // Stone gives a single XP point and no bonus-drop roll.
            gain(p, Skill.MINING, 1); return;
        } else {
            return;
        }
        // XP is added before the luck roll, so a level gained from this block already counts
        // toward its bonus.
        gain(p, skill, xp);

        // Each level is +1% chance to add one extra item of the first drop.
        if (lucky(p, skill) && !event.getDrops().isEmpty()) {
            // The extra item copies the first drop and spawns at its position.
            ItemEntity first = event.getDrops().get(0);
            ItemStack bonus = first.getItem().copyWithCount(1);
            event.getDrops().add(new ItemEntity(event.getLevel(), first.getX(), first.getY(), first.getZ(), bonus));
            event.getLevel().sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    first.getX(), first.getY(), first.getZ(), 5, 0.2, 0.2, 0.2, 0);
        }
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead instanceof Enemy)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
        // Half the victim's max health, rounded, and at least 2. A 20-health mob gives 10. gain()
        // applies the skills gate.
        gain(p, Skill.COMBAT, Math.max(2, Math.round(dead.getMaxHealth() / 2.0f)));
    }

    @SubscribeEvent
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer p) || !enabled(p)) return;
        // +0.5% damage per combat level.
        float bonus = 1.0f + level(p, Skill.COMBAT) * 0.005f;
        event.setAmount(event.getAmount() * bonus);
    }

    @SubscribeEvent
    public static void onFish(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Fishing quests take any target, so null is passed. They count whether or not skills are on.
        Quests.progress(p, Quests.Type.FISH, null, 1);
        if (!enabled(p)) return;
        // Each catch gives a flat 10 XP.
        gain(p, Skill.FISHING, 10);
        // Each level is +1% chance to land an extra (copied) catch.
        if (lucky(p, Skill.FISHING) && !event.getDrops().isEmpty()) {
            ItemStack extra = event.getDrops().get(0).copy();
            // If the inventory is full, the extra catch is dropped at the player instead of being
            // lost.
            if (!p.getInventory().add(extra)) p.drop(extra, false);
        }
    }
}
