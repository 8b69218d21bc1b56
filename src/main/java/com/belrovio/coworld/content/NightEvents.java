/*
 * Runs the per-group night cycle from tickWorld, which reads the group's day time and persists
 * roll markers, the blood moon night, the last raid day, the raid count and the next mini-boss
 * deadline in the group's custom world tag. Blood moon membership and running raids live in static
 * collections keyed by group id; the spawn, sleep and experience handlers consult the former
 * through isBloodMoon. A raid is an Invasion object that tickWorld advances on each call until it
 * marks itself finished, after which the map entry is dropped. Ambience changes are pushed to
 * clients as one payload joining blood moon state with the season fields from Seasons.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.content.economy.Achievements;
import com.belrovio.coworld.net.WorldAmbiencePayload;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Night events: blood moon, the night raid and mini-bosses.
 *
 * Blood moon: a random night (never two in a row). While it is active, every
 * natural hostile spawn gets an extra copy, hostiles have 50% more health and
 * attack damage, experience is doubled, and sleep is impossible. It can only
 * start during night and ends with the sunrise.
 *
 * Night raid: hostiles spawn in a ring around every survivor, with a boss bar
 * and a title. When all of them are killed, each defender gets an achievement
 * and a loot chest; at sunrise the remaining ones retreat.
 */
@EventBusSubscriber(modid = "coworld")
public final class NightEvents {
    /**
     * Fixed modifier id: addOrReplacePermanentModifier with this id replaces an earlier blood moon
     * modifier on the same attribute instead of stacking a second one.
     */
    private static final ResourceLocation BLOOD_MODIFIER = ResourceLocation.fromNamespaceAndPath("coworld", "blood_moon");
    /** Persistent-data flag set on invasion mobs. */
    public static final String INVADER_TAG = "coworld.invader";

    /**
     * Ticks into the 24000-tick day; night is the half-open range 13000 to 22999, so a time of day
     * of 23000 already counts as day.
     */
    private static final int NIGHT_START = 13000;
    private static final int NIGHT_END = 23000;

    /** Ids of the world groups currently under a blood moon night. */
    private static final Set<String> BLOOD_MOON = new HashSet<>();
    /**
     * At most one running raid per group id; tickWorld checks this map before starting another.
     */
    private static final Map<String, Invasion> INVASIONS = new HashMap<>();
    /** Guards against re-entrant duplication inside the spawn event caused by our copies. */
    private static boolean spawningCopy;

    private NightEvents() {
    }

    /**
     * Whether a blood moon is active in the group the given level belongs to.
     */
    public static boolean isBloodMoon(Level level) {
        // Levels that are not CoWorldLevel never report a blood moon, so vanilla dimensions are
        // unaffected by the handlers below.
        return level instanceof CoWorldLevel coLevel && BLOOD_MOON.contains(coLevel.worldId());
    }

    /** Like the world manager's maps, these outlive one server: the next start begins without old nights. */
    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        BLOOD_MOON.clear();
        INVASIONS.clear();
    }

    /**
     * Called once per group tick; blood moon, raid and mini-boss logic each run from the same time
     * snapshot.
     */
    public static void tickWorld(WorldGroup group) {
        ParamValues params = group.params();
        CompoundTag custom = group.levelData().custom();
        long time = group.levelData().getDayTime();
        // Example: day time 37500 gives day 1 and time of day 13500, which is night.
        long day = time / 24000L;
        long timeOfDay = time % 24000L;
        boolean night = timeOfDay >= NIGHT_START && timeOfDay < NIGHT_END;

        // ---- Blood moon ----
        boolean wasBlood = BLOOD_MOON.contains(group.id());
        // Markers store day + 1, so the 0 that getLong returns for an absent key never matches a
        // real night, including day 0.
        if (params.isActive(Parameters.BLOOD_MOON) && night && custom.getLong("BloodRolledDay") != day + 1) {
            custom.putLong("BloodRolledDay", day + 1); // roll at most once per night
            // The previous night was already blood: never two in a row.
            boolean afterBlood = custom.getLong("BloodMoonDay") == day;
            // One chance in six per eligible night.
            if (!afterBlood && group.overworld().random.nextInt(6) == 0) {
                custom.putLong("BloodMoonDay", day + 1); // this night is red
            }
        }
        // Recomputed every tick, so it turns false at time of day 23000 or as soon as the
        // parameter is switched off.
        boolean blood = params.isActive(Parameters.BLOOD_MOON) && night && custom.getLong("BloodMoonDay") == day + 1;
        // Only transitions act, so titles, sounds, achievements and the sync fire once per change
        // rather than every tick.
        if (blood != wasBlood) {
            if (blood) {
                BLOOD_MOON.add(group.id());
                Chat.forWorld(group.overworld(), player -> {
                    Chat.title(player, Component.translatable("coworld.blood_moon.title")
                                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                            Component.translatable("coworld.blood_moon.subtitle").withStyle(ChatFormatting.RED),
                            20, 70, 30);
                    player.playNotifySound(SoundEvents.WITHER_SPAWN, SoundSource.AMBIENT, 0.6f, 0.5f);
                });
            } else {
                BLOOD_MOON.remove(group.id());
                Chat.forWorld(group.overworld(), player -> {
                    if (player.isAlive() && !player.isSpectator()) {
                        // Only players alive and not spectating when the night ends earn the
                        // achievement.
                        Achievements.grant(player, "blood_moon");
                    }
                });
                Chat.broadcast(group, Component.translatable("coworld.blood_moon.end").withStyle(ChatFormatting.GOLD));
            }
            syncAmbience(group);
        }

        // ---- Night raid ----
        if (params.isActive(Parameters.INVASIONS) && night && !INVASIONS.containsKey(group.id())
                && custom.getLong("InvasionRolledDay") != day + 1) {
            // Marked before the interval check, so each night is evaluated once even when no raid
            // is due.
            custom.putLong("InvasionRolledDay", day + 1); // roll once per night
            // A missing last-raid day defaults to exactly one interval ago, so the first eligible
            // night qualifies. Example with interval 3 on day 5: lastDay 2, 5 - 2 = 3, a raid
            // starts and the next is possible from day 8.
            long lastDay = custom.contains("LastInvasionDay") ? custom.getLong("LastInvasionDay") : day - params.value(Parameters.INVASIONS);
            if (day - lastDay >= params.value(Parameters.INVASIONS)) {
                custom.putLong("LastInvasionDay", day);
                // The count before this raid drives its size and mob pool; it is stored even when
                // startInvasion finds no survivors and returns.
                int count = custom.getInt("InvasionCount");
                custom.putInt("InvasionCount", count + 1);
                startInvasion(group, count);
            }
        }
        Invasion invasion = INVASIONS.get(group.id());
        if (invasion != null) {
            // The night flag lets the raid end itself at sunrise.
            invasion.tick(night);
            if (invasion.finished) {
                // Removal frees the slot, but the roll marker for this night is already set, so no
                // new raid starts before the next night.
                INVASIONS.remove(group.id());
            }
        }

        // ---- Mini-bosses ----
        // A random mini-boss every N minutes. The deadline lives in the world data.
        String key = "NextMiniBoss";
        if (!params.isActive(Parameters.MINI_BOSSES)) {
            custom.remove(key);
        } else {
            long gameTime = group.levelData().getGameTime();
            // Minutes to ticks: a value of 10 gives 10 × 60 × 20 = 12000 ticks.
            long interval = params.value(Parameters.MINI_BOSSES) * 60L * 20L;
            // A deadline more than one interval ahead, as after shortening the interval, is pulled
            // back to now + interval.
            if (!custom.contains(key) || custom.getLong(key) > gameTime + interval) {
                custom.putLong(key, gameTime + interval);
            } else if (gameTime >= custom.getLong(key)) {
                // The next deadline is set before choosing a target, so the timer restarts even
                // when nobody can be targeted.
                custom.putLong(key, gameTime + interval);
                List<ServerPlayer> alive = survivors(group);
                if (!alive.isEmpty()) {
                    // Target player and boss kind are each picked uniformly.
                    ServerPlayer target = alive.get(group.overworld().random.nextInt(alive.size()));
                    MiniBosses.Kind[] kinds = MiniBosses.Kind.values();
                    MiniBosses.summonNear(target, kinds[group.overworld().random.nextInt(kinds.length)]);
                }
            }
        }
    }

    /**
     * Overworld players who are neither spectators nor in creative mode; startInvasion uses the
     * same filter.
     */
    private static List<ServerPlayer> survivors(WorldGroup group) {
        List<ServerPlayer> list = new java.util.ArrayList<>();
        for (ServerPlayer player : group.overworld().players()) {
            if (!player.isSpectator() && !player.isCreative()) {
                list.add(player);
            }
        }
        return list;
    }

    // ---- Sync ----

    public static WorldAmbiencePayload ambienceOf(WorldGroup group) {
        // Combines this group's blood moon flag with its season, day in season and season length.
        return new WorldAmbiencePayload(BLOOD_MOON.contains(group.id()),
                Seasons.season(group), Seasons.dayInSeason(group), Seasons.length(group));
    }

    /**
     * Sends to players in every level of the group, not only the overworld.
     */
    public static void syncAmbience(WorldGroup group) {
        WorldAmbiencePayload payload = ambienceOf(group);
        for (CoWorldLevel level : group.levels()) {
            for (ServerPlayer player : level.players()) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    public static void syncAmbience(ServerPlayer player) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        // Players outside any group receive NONE.
        PacketDistributor.sendToPlayer(player, group == null ? WorldAmbiencePayload.NONE : ambienceOf(group));
    }

    // ---- Blood moon combat effects ----

    @SubscribeEvent
    public static void onSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        // Only mobs implementing Enemy and spawned into a CoWorldLevel are considered.
        if (!(mob instanceof Enemy) || !(event.getLevel().getLevel() instanceof CoWorldLevel level)) {
            return;
        }
        if (!isBloodMoon(level)) {
            return;
        }
        // Stronger: 50% more max health and attack damage.
        for (Holder<Attribute> attribute : List.of(
                Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE)) {
            AttributeInstance instance = mob.getAttribute(attribute);
            if (instance != null) {
                // ADD_MULTIPLIED_BASE with 0.5 adds half the base value: a base health of 20
                // becomes 30.
                instance.addOrReplacePermanentModifier(new AttributeModifier(BLOOD_MODIFIER, 0.5,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
        // The mob's health was set before the modifier raised its maximum; refilling it makes the
        // buff apply to current health too.
        mob.setHealth(mob.getMaxHealth());
        // Extra copy: natural spawns get a twin through a scheduled task.
        if (!spawningCopy && event.getSpawnType() == MobSpawnType.NATURAL && event.getLevel() == level) {
            // Twins are made only for natural spawns whose event level is the server level itself,
            // and not while a twin is being spawned.
            EntityType<Mob> type = (EntityType<Mob>) mob.getType();
            BlockPos pos = mob.blockPosition();
            Tasks.later(0, () -> {
                // type.spawn fires this handler again for the twin; the flag lets the twin get the
                // attribute buff but stops it from making another twin.
                spawningCopy = true;
                try {
                    type.spawn(level, pos, MobSpawnType.NATURAL);
                } finally {
                    spawningCopy = false;
                }
            });
        }
    }

    @SubscribeEvent
    public static void onSleep(CanPlayerSleepEvent event) {
        if (isBloodMoon(event.getLevel())) {
            // Setting a problem makes the bed refuse, and the action bar tells the player why.
            event.setProblem(Player.BedSleepingProblem.NOT_POSSIBLE_NOW);
            Chat.actionBar(event.getEntity(), Component.translatable("coworld.blood_moon.no_sleep").withStyle(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof Enemy && isBloodMoon(event.getEntity().level())) {
            // Example: a drop of 5 experience becomes 10.
            event.setDroppedExperience(event.getDroppedExperience() * 2);
        }
    }

    // ---- Night raid ----

    private static void startInvasion(WorldGroup group, int previous) {
        // Same filter as survivors; creative players and spectators are neither targeted nor
        // rewarded.
        List<ServerPlayer> players = new java.util.ArrayList<>();
        for (ServerPlayer player : group.overworld().players()) {
            if (!player.isSpectator() && !player.isCreative()) {
                players.add(player);
            }
        }
        if (players.isEmpty()) {
            return;
        }
        ServerLevel level = group.overworld();
        Invasion invasion = new Invasion(group, players);

        // Example: the first raid spawns 6 per player, the fourth (previous 3) 12, and from
        // previous 12 on the cap of 30 applies.
        int perPlayer = Math.min(30, 6 + previous * 2);
        for (ServerPlayer player : players) {
            for (int i = 0; i < perPlayer; i++) {
                // Each mob's type is drawn independently.
                EntityType<? extends Mob> type = pickInvader(level, previous);
                // Null when no spot was found, in which case fewer mobs than planned are spawned.
                Mob mob = spawnInRing(level, player, type);
                if (mob != null) {
                    // Persistent flag marking the mob as an invader.
                    mob.getPersistentData().putBoolean(INVADER_TAG, true);
                    mob.setTarget(player);
                    // mobs holds the ids still counted; entities keeps the last known instance so
                    // its removal reason can be read once it leaves the level.
                    invasion.mobs.add(mob.getUUID());
                    invasion.entities.put(mob.getUUID(), mob);
                }
            }
            player.playNotifySound(SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 2.0F, 1.0F);
        }
        for (ServerPlayer player : players) {
            Chat.title(player, Component.translatable("coworld.invasion.title")
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                    Component.translatable("coworld.invasion.subtitle", invasion.mobs.size()).withStyle(ChatFormatting.GRAY),
                    10, 60, 20);
        }
        // Total counts only mobs that actually spawned, so the bar starts full.
        invasion.total = invasion.mobs.size();
        INVASIONS.put(group.id(), invasion);
    }

    private static EntityType<? extends Mob> pickInvader(ServerLevel level, int previous) {
        // Zombie is listed twice, doubling its weight: 2 in 4 at first, 2 in 7 from the second
        // raid, 2 in 9 from the fourth.
        List<EntityType<? extends Mob>> pool = new java.util.ArrayList<>(List.of(
                EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER));
        if (previous >= 1) pool.addAll(List.of(EntityType.PILLAGER, EntityType.HUSK, EntityType.STRAY));
        if (previous >= 3) pool.addAll(List.of(EntityType.VINDICATOR, EntityType.WITCH));
        return pool.get(level.random.nextInt(pool.size()));
    }

    private static Mob spawnInRing(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type) {
        // Up to eight random positions; after that the mob is skipped.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // Distance is 20 to 30 blocks from the player.
            double distance = 20 + level.random.nextDouble() * 10;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            // Positions in chunks that are not loaded are skipped rather than loading them.
            if (!level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }
            // Height of the first free block above the surface, ignoring leaves.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Rejects positions whose surface block holds a fluid, such as water or lava.
            if (level.getFluidState(new BlockPos(x, y - 1, z)).isEmpty()) {
                Mob mob = type.create(level);
                if (mob == null) {
                    return null;
                }
                mob.moveTo(x + 0.5, y, z + 0.5, level.random.nextFloat() * 360, 0);
                // Finalized as an EVENT spawn: the blood moon buff still applies through onSpawn,
                // but no twin, which requires NATURAL.
                EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
                // Keeps invaders from despawning when players move away.
                mob.setPersistenceRequired();
                // Also adds any passengers attached during finalization.
                level.addFreshEntityWithPassengers(mob);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, x + 0.5, y + 1.0, z + 0.5, 6, 0.3, 0.5, 0.3, 0.02);
                return mob;
            }
        }
        return null;
    }

    /**
     * State of one raid: who defends it, which invaders still count and the boss bar that shows
     * progress.
     */
    private static final class Invasion {
        final WorldGroup group;
        /**
         * Fixed when the raid starts; players who arrive later see the bar but get no reward.
         */
        final List<ServerPlayer> defenders;
        final Set<UUID> mobs = new HashSet<>();
        final Map<UUID, Entity> entities = new HashMap<>();
        /**
         * The bar starts without viewers; tick adds them.
         */
        final ServerBossEvent bar = new ServerBossEvent(Component.translatable("coworld.invasion.bar"),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_20);
        int total;
        boolean finished;

        Invasion(WorldGroup group, List<ServerPlayer> defenders) {
            this.group = group;
            this.defenders = defenders;
        }

        void tick(boolean night) {
            ServerLevel level = group.overworld();
            // Drop mobs that died or despawned, update the bar.
            mobs.removeIf(id -> {
                Entity entity = level.getEntity(id);
                if (entity == null) {
                    // Not in the level: only a mob removed for good counts as gone, one in an unloaded chunk stays.
                    Entity.RemovalReason reason = entities.get(id).getRemovalReason();
                    // A null reason counts as gone; a reason whose shouldDestroy is false, such as
                    // unloading with its chunk, keeps the id.
                    return reason == null || reason.shouldDestroy();
                }
                // The stored instance is refreshed because a mob reloaded from its chunk is a new
                // object.
                entities.put(id, entity);
                return !entity.isAlive();
            });
            for (ServerPlayer player : level.players()) {
                // Every overworld player sees the bar, not only defenders.
                bar.addPlayer(player);
            }
            for (ServerPlayer player : new ArrayList<>(bar.getPlayers())) {
                if (player.level() != level) {
                    // Viewers who left the overworld are removed; the copy avoids changing the set
                    // while iterating it.
                    bar.removePlayer(player);
                }
            }
            // Example: 24 spawned and 6 left gives a progress of 0.25.
            bar.setProgress(total == 0 ? 0f : (float) mobs.size() / total);
            bar.setName(Component.translatable("coworld.invasion.bar_left", mobs.size()));

            if (mobs.isEmpty()) {
                // All invaders gone: reward the defenders.
                finished = true;
                bar.removeAllPlayers();
                for (ServerPlayer player : defenders) {
                    // Defenders who left the overworld or were removed get nothing.
                    if (!player.isRemoved() && player.level() == level) {
                        reward(level, player);
                    }
                }
            } else if (!night) {
                // Sunrise before the pack was hunted down: no chest, despawn the rest.
                finished = true;
                bar.removeAllPlayers();
                // Only loaded invaders are discarded; unloaded ones keep their tag and stay in the
                // world.
                for (UUID id : mobs) {
                    Entity entity = level.getEntity(id);
                    if (entity != null) {
                        level.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + 0.5, entity.getZ(),
                                10, 0.3, 0.5, 0.3, 0.02);
                        entity.discard();
                    }
                }
                Chat.broadcast(group, Component.translatable("coworld.invasion.retreat").withStyle(ChatFormatting.GRAY));
            }
        }

        private void reward(ServerLevel level, ServerPlayer player) {
            // Each reward grants the achievement, shows a title and plays a sound before the loot.
            Achievements.grant(player, "defender");
            Chat.title(player, Component.translatable("coworld.invasion.won").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.translatable("coworld.invasion.won_sub").withStyle(ChatFormatting.GRAY), 10, 60, 20);
            player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);

            // Loot chest beside the player.
            BlockPos pos = player.blockPosition().relative(player.getDirection(), 2);
            // If the spot two blocks ahead is not replaceable, two blocks above the player is
            // tried instead.
            if (!level.getBlockState(pos).canBeReplaced()) {
                pos = player.blockPosition().above(2);
            }
            // The chest is placed only where the chosen block can be replaced.
            boolean placed = level.getBlockState(pos).canBeReplaced();
            if (placed) {
                level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
            }
            List<ItemStack> loot = new java.util.ArrayList<>(List.of(
                    new ItemStack(Items.DIAMOND, 2 + level.random.nextInt(3)),
                    new ItemStack(Items.IRON_INGOT, 8 + level.random.nextInt(9)),
                    new ItemStack(Items.GOLDEN_APPLE, 2),
                    new ItemStack(Items.EXPERIENCE_BOTTLE, 8),
                    new ItemStack(Items.EMERALD, 4 + level.random.nextInt(6))));
            // One book enchanted at level 25; loot then holds six stacks.
            loot.add(EnchantmentHelper.enchantItem(level.random, new ItemStack(Items.BOOK), 25,
                    level.registryAccess(), Optional.empty()));
            if (placed && level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                for (int i = 0; i < loot.size(); i++) {
                    // Each stack gets a random slot in its own band of four, so stacks never
                    // overwrite each other: the sixth (i = 5) lands in slots 20 to 23.
                    chest.setItem(i * 4 + level.random.nextInt(4), loot.get(i));
                }
            } else {
                // No free spot for the chest: the loot goes to the player, dropped at their feet
                // when the inventory is full.
                for (ItemStack stack : loot) {
                    // Inventory add shrinks the stack by what fits; the remainder is dropped at
                    // the player.
                    if (!player.getInventory().add(stack)) {
                        player.drop(stack, false);
                    }
                }
            }
            // Particles appear at the chosen spot whether or not a chest was placed.
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                    30, 0.4, 0.4, 0.4, 0.3);
        }
    }
}
