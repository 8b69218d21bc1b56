/*
 * Applies four creature rules in CoWorldLevel instances, each gated on its own world parameter:
 * hostile mobs get scaled health and attack damage as they finish spawning, natural hostile spawns
 * may bring extra copies, joining mobs are swapped for another type from the same spawn category,
 * and bred animals have their ages scaled. Spawns this class makes itself are deferred through
 * Tasks.later and wrapped in the shared spawningOurselves flag, so the companion and shuffle rules
 * skip them. Shuffle tables are built once per world seed and kept in a static map.
 */
package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Ecosystem: tougher mobs, faster breeding, shuffled spawns, and bonus mobs.
 */
@EventBusSubscriber(modid = "coworld")
public final class CreatureRules {
    /**
     * Identifier shared by the health and damage modifiers; strengthen looks it up so a mob is
     * never boosted twice.
     */
    private static final ResourceLocation STRENGTH_ID =
            ResourceLocation.fromNamespaceAndPath("coworld", "stronger_mobs");
    /**
     * Persistent-data flag marking a mob that has already had its shuffle decision, whether or not
     * it was replaced; persistent data is saved with the entity, so a reloaded mob is not shuffled
     * again.
     */
    private static final String SHUFFLED_TAG = "coworld.shuffled";

    /** Set while we spawn mobs ourselves, so those spawns trigger no further rules. */
    private static boolean spawningOurselves;

    private CreatureRules() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Only entities implementing Enemy get either rule below, and only in a CoWorldLevel.
        if (!(event.getEntity() instanceof Enemy)) return;
        if (!(event.getLevel().getLevel() instanceof CoWorldLevel level)) return;

        if (WorldParams.isActive(level, Parameters.STRONGER_MOBS)) {
            strengthen(event.getEntity(), WorldParams.value(level, Parameters.STRONGER_MOBS));
        }

        // Companions come only from natural spawns this class did not cause, so the reinforcements
        // spawned below never bring companions of their own.
        if (!spawningOurselves
                && event.getSpawnType() == MobSpawnType.NATURAL
                && event.getLevel() == level
                && WorldParams.isActive(level, Parameters.MORE_MOBS)) {
            // The parameter is a percentage of the normal count, e.g. 250 gives extra 150, so one
            // companion always and a second when nextInt(100) falls below 50; at 100 or below,
            // companions is never above zero.
            int extra = WorldParams.value(level, Parameters.MORE_MOBS) - 100;
            int companions = extra / 100 + (level.random.nextInt(100) < extra % 100 ? 1 : 0);
            if (companions > 0) {
                BlockPos pos = event.getEntity().blockPosition();
                EntityType<Mob> type =
                        (EntityType<Mob>) event.getEntity().getType();
                // Spawning is deferred out of the event; the flag is set only around the spawn
                // calls and cleared in finally, so an exception cannot leave it set and silence
                // every later companion spawn and shuffle.
                Tasks.later(0, () -> {
                    spawningOurselves = true;
                    try {
                        for (int i = 0; i < companions; i++) {
                            type.spawn(level, pos, MobSpawnType.REINFORCEMENT);
                        }
                    } finally {
                        spawningOurselves = false;
                    }
                });
            }
        }
    }

    /**
     * Boosts max health and attack damage by (percent - 100)% of their base values, e.g. 150 gives
     * bonus 0.5 and a base of 20 health becomes 30; a missing attribute or an existing modifier
     * skips that attribute.
     */
    private static void strengthen(Mob mob, int percent) {
        double bonus = (percent - 100) / 100.0;
        var health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null && health.getModifier(STRENGTH_ID) == null) {
            health.addPermanentModifier(new AttributeModifier(
                    STRENGTH_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Refills health so the mob starts at its raised maximum rather than its old value.
            mob.setHealth(mob.getMaxHealth());
        }
        var damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null && damage.getModifier(STRENGTH_ID) == null) {
            damage.addPermanentModifier(new AttributeModifier(
                    STRENGTH_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity joining = event.getEntity();
        // Entities added while this class spawns its own mobs are left as they are.
        if (spawningOurselves || !(joining instanceof Mob mob)
                || !(event.getLevel() instanceof CoWorldLevel level)) {
            return;
        }
        if (joining.getPersistentData().getBoolean(SHUFFLED_TAG)
                || !WorldParams.isActive(level, Parameters.SHUFFLED_SPAWNS)) {
            return;
        }
        // The tag is written before the exclusions below, so a named, tamed or persistent mob is
        // also checked only once.
        joining.getPersistentData().putBoolean(SHUFFLED_TAG, true);
        if (mob.hasCustomName() || mob.isLeashed() || mob.isVehicle()
                || mob.isPassenger() || (mob instanceof TamableAnimal tame && tame.isTame())) {
            return;
        }
        if (mob.isPersistenceRequired()) return;

        // Types that are excluded, miscellaneous or not summonable have no entry and stay
        // unchanged.
        EntityType<?> replacement = shuffleTable(level).get(mob.getType());
        if (replacement == null || replacement == mob.getType()) return;

        // Cancelling stops the original mob from joining; its position, facing and baby state are
        // captured now because the replacement is created later.
        event.setCanceled(true);
        double x = mob.getX(), y = mob.getY(), z = mob.getZ();
        float yaw = mob.getYRot();
        boolean baby = mob.isBaby();
        Tasks.later(0, () -> {
            Entity created = replacement.create(level);
            if (!(created instanceof Mob newborn)) return;
            newborn.moveTo(x, y, z, yaw, 0);
            newborn.getPersistentData().putBoolean(SHUFFLED_TAG, true);
            // Finalized as a natural spawn so the new type gets its usual spawn setup; strengthen
            // adds nothing if the boost is already present.
            newborn.finalizeSpawn(level, level.getCurrentDifficultyAt(newborn.blockPosition()),
                    MobSpawnType.NATURAL, null);
            if (newborn instanceof Enemy && WorldParams.isActive(level, Parameters.STRONGER_MOBS)) {
                strengthen(newborn, WorldParams.value(level, Parameters.STRONGER_MOBS));
            }
            if (baby && newborn instanceof AgeableMob ageable) ageable.setBaby(true);
            // The flag makes onJoin ignore the newborn and its passengers, which are also tagged
            // as already shuffled.
            spawningOurselves = true;
            try {
                level.addFreshEntityWithPassengers(newborn);
            } finally {
                spawningOurselves = false;
            }
        });
    }

    /**
     * Types in this set never enter a shuffle table, so they are never replaced and never used as
     * replacements.
     */
    private static final Set<EntityType<?>> EXCLUDED = Set.of(
            EntityType.ENDER_DRAGON, EntityType.WITHER, EntityType.WARDEN,
            EntityType.ELDER_GUARDIAN, EntityType.GIANT, EntityType.ILLUSIONER,
            EntityType.ZOMBIE_HORSE);

    /** Within each spawn category, a seeded one-to-one permutation of its types. */
    private static final Map<Long, Map<EntityType<?>, EntityType<?>>> SHUFFLES = new HashMap<>();

    /**
     * Builds, once per world seed, a map in which each eligible type of a category maps to exactly
     * one type of the same category, so a monster only becomes another monster.
     */
    private static Map<EntityType<?>, EntityType<?>> shuffleTable(ServerLevel level) {
        return SHUFFLES.computeIfAbsent(level.getSeed(), seed -> {
            Map<MobCategory, List<EntityType<?>>> categories = new EnumMap<>(MobCategory.class);
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                MobCategory category = type.getCategory();
                if (category == MobCategory.MISC || EXCLUDED.contains(type)
                        || !type.canSummon() || !type.isEnabled(level.enabledFeatures())) {
                    continue;
                }
                categories.computeIfAbsent(category, c -> new ArrayList<>()).add(type);
            }
            Map<EntityType<?>, EntityType<?>> table = new HashMap<>();
            Random random = new Random(seed ^ 0x5EEDC00L);
            for (List<EntityType<?>> group : categories.values()) {
                // Sorting by registry key makes the permutation depend only on the seed, e.g.
                // sorted [a, b, c] shuffled to [c, a, b] maps a to c, b to a and c to b.
                group.sort(Comparator.comparing(BuiltInRegistries.ENTITY_TYPE::getKey));
                List<EntityType<?>> shuffled = new ArrayList<>(group);
                Collections.shuffle(shuffled, random);
                for (int i = 0; i < group.size(); i++) table.put(group.get(i), shuffled.get(i));
            }
            return table;
        });
    }

    @SubscribeEvent
    public static void onBreed(BabyEntitySpawnEvent event) {
        if (!(event.getParentA().level() instanceof CoWorldLevel level)
                || !WorldParams.isActive(level, Parameters.FAST_BREEDING)) {
            return;
        }
        // Shortens maturation and breeding cooldown.
        float factor = 100f / WorldParams.value(level, Parameters.FAST_BREEDING);
        // A value of 200 gives factor 0.5, halving a parent cooldown of 6000 to 3000 and a child
        // age of -24000 to -12000; values below 100 lengthen both.
        Mob parent1 = event.getParentA(), parent2 = event.getParentB();
        AgeableMob child = event.getChild();
        // Deferred by one tick so the scaling acts on the ages the parents and child hold after
        // the event; only a pending cooldown (age above zero) or growth (age below zero) is
        // scaled.
        Tasks.later(1, () -> {
            for (Mob parent : new Mob[]{parent1, parent2}) {
                if (parent instanceof AgeableMob ageable && ageable.getAge() > 0) {
                    ageable.setAge((int) (ageable.getAge() * factor));
                }
            }
            // The child may be null or already gone by the time this runs.
            if (child != null && child.isAlive() && child.getAge() < 0) {
                child.setAge((int) (child.getAge() * factor));
            }
        });
    }
}
