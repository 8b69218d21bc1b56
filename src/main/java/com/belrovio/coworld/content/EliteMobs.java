/*
 * Turns some hostile spawns into elites and drives every elite behaviour from one persistent-data
 * string that holds an affix name. onSpawn rolls the chance and picks an affix. makeElite writes
 * the tag and adds attribute modifiers, a name and persistence. The other handlers read the tag
 * back through affixOf to decide what happens on ticks, hits, death, experience and drops. Because
 * the tag lives in persistent data, an elite keeps its behaviour after a reload, and its attribute
 * changes are permanent modifiers on the mob itself.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldLevel;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Hostile mobs spawning while the elite-mobs parameter is active may become
 * elite: a random affix buffs them and colours their name and particles,
 * and they drop extra experience and loot when they fall.
 */
@EventBusSubscriber(modid = "coworld")
public final class EliteMobs {

    /**
     * Persistent-data key holding the affix name; the SUMMONER once-only flag uses this key plus
     * ".summoned".
     */
    public static final String TAG = "coworld.elite";

    /**
     * Each affix carries the colour of the elite's name and the particle shown around it every
     * eighth tick; what the affix does is switched on by constant in makeElite and the event
     * handlers.
     */
    public enum Affix {
        SWIFT(ChatFormatting.AQUA, ParticleTypes.CLOUD),
        ARMORED(ChatFormatting.GRAY, ParticleTypes.CRIT),
        VAMPIRIC(ChatFormatting.DARK_RED, ParticleTypes.CRIMSON_SPORE),
        EXPLOSIVE(ChatFormatting.GOLD, ParticleTypes.SMOKE),
        FROST(ChatFormatting.BLUE, ParticleTypes.SNOWFLAKE),
        BLAZING(ChatFormatting.RED, ParticleTypes.FLAME),
        SUMMONER(ChatFormatting.DARK_PURPLE, ParticleTypes.WITCH),
        GIANT(ChatFormatting.DARK_GREEN, ParticleTypes.MYCELIUM);

        final ChatFormatting color;
        final ParticleOptions particle;

        Affix(ChatFormatting color, ParticleOptions particle) {
            this.color = color;
            this.particle = particle;
        }

        /**
         * Translation key for the elite's name, e.g. FROST gives "coworld.elite.frost"; makeElite
         * passes the mob type's name as its argument.
         */
        public String key() {
            return "coworld.elite." + name().toLowerCase();
        }
    }

    /**
     * One modifier id serves every attribute touched, and addOrReplacePermanentModifier swaps out
     * an earlier modifier with this id, so calling makeElite again replaces values on shared
     * attributes instead of stacking them.
     */
    private static final ResourceLocation MODIFIER = ResourceLocation.fromNamespaceAndPath("coworld", "elite");

    private EliteMobs() {
    }

    public static Optional<Affix> affixOf(LivingEntity entity) {
        // An absent tag reads back empty, which means the mob is not elite.
        String name = entity.getPersistentData().getString(TAG);
        if (name.isEmpty()) {
            return Optional.empty();
        }

        // valueOf throws for a name no constant matches; such a tag counts as not elite rather
        // than failing the caller.
        try {
            return Optional.of(Affix.valueOf(name));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    @SubscribeEvent
    public static void onSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        if (!(mob instanceof Enemy) || !(event.getLevel().getLevel() instanceof CoWorldLevel level)) {
            return;
        }

        // summon finalizes its minions as REINFORCEMENT, which this check excludes; mobs already
        // tagged or marked as bosses are skipped too, and the parameter must be active.
        if (event.getSpawnType() == MobSpawnType.REINFORCEMENT
                || mob.getPersistentData().contains(TAG)
                || mob.getPersistentData().contains("coworld.boss")
                || !WorldParams.isActive(level, Parameters.ELITE_MOBS)) {
            return;
        }

        // The parameter value is a percent chance: nextInt(100) yields 0 to 99, so a value of 25
        // passes on 25 of 100 rolls, 0 never passes and 100 or more always does. The affix is then
        // drawn uniformly from all eight.
        if (level.random.nextInt(100) < WorldParams.value(level, Parameters.ELITE_MOBS)) {
            makeElite(mob, Affix.values()[level.random.nextInt(Affix.values().length)]);
        }
    }

    /**
     * Order matters: the tag is written first, modifiers raise the attribute caps, and only then
     * is health reset to the new maximum, since a mob otherwise keeps its old health under a
     * raised cap.
     */
    public static void makeElite(Mob mob, Affix affix) {
        mob.getPersistentData().putString(TAG, affix.name());

        // Every elite gets a max-health modifier: ADD_MULTIPLIED_BASE adds base times amount, so
        // 1.0 doubles a base of 20 to 40 and GIANT's 1.5 makes it 50.
        multiply(mob, Attributes.MAX_HEALTH, affix == Affix.GIANT ? 1.5 : 1.0);
        switch (affix) {
            // 0.6 raises movement speed to 1.6 times base.
            case SWIFT -> multiply(mob, Attributes.MOVEMENT_SPEED, 0.6);
            case ARMORED -> {
                add(mob, Attributes.ARMOR, 10);
                add(mob, Attributes.KNOCKBACK_RESISTANCE, 0.6);
            }
            // Duration -1 makes the fire resistance infinite; ambient true and hidden particles
            // keep potion swirls from mixing with the affix particles.
            case BLAZING -> mob.addEffect(
                    new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, true, false));
            // GIANT grows to 1.6 times its size, hits 1.5 times as hard and moves at 0.85 times
            // its base speed.
            case GIANT -> {
                multiply(mob, Attributes.SCALE, 0.6);
                multiply(mob, Attributes.ATTACK_DAMAGE, 0.5);
                multiply(mob, Attributes.MOVEMENT_SPEED, -0.15);
            }
            default -> {
            }
        }

        mob.setHealth(mob.getMaxHealth());
        mob.setCustomName(Component.translatable(affix.key(), mob.getType().getDescription())
                .withStyle(affix.color));
        // Persistence keeps the elite from despawning like an ordinary hostile mob when players
        // move away.
        mob.setPersistenceRequired();
    }

    /**
     * Adds base times amount on top of the current value; a mob lacking the attribute is left
     * unchanged instead of failing.
     */
    private static void multiply(Mob mob, Holder<Attribute> attribute, double amount) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER, amount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * Adds a flat amount, e.g. ARMORED's 10 armour points; skipped when the mob has no such
     * attribute.
     */
    private static void add(Mob mob, Holder<Attribute> attribute, double amount) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.addOrReplacePermanentModifier(new AttributeModifier(MODIFIER, amount,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Fires for every entity, so it bails out early: only mobs, only every eighth tick, and
        // only on the server, where sendParticles reaches nearby clients.
        if (!(event.getEntity() instanceof Mob mob) || mob.tickCount % 8 != 0
                || !(mob.level() instanceof ServerLevel level)) {
            return;
        }

        // Three particles at 60% of the mob's height, spread over 40% of its width sideways and
        // 30% of its height vertically, so the aura grows with GIANT's scale.
        affixOf(mob).ifPresent(affix -> level.sendParticles(affix.particle,
                mob.getX(), mob.getY() + mob.getBbHeight() * 0.6, mob.getZ(),
                3, mob.getBbWidth() * 0.4, mob.getBbHeight() * 0.3, mob.getBbWidth() * 0.4, 0.01));
    }

    /**
     * Runs after damage is applied and covers both sides of a hit: the attacker's affix acts on
     * the victim, and a SUMMONER victim may call for help.
     */
    @SubscribeEvent
    public static void onHit(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();

        if (event.getSource().getEntity() instanceof Mob attacker) {
            affixOf(attacker).ifPresent(affix -> {
                switch (affix) {
                    // Heals half the damage actually dealt, e.g. 6 damage restores 3 health.
                    case VAMPIRIC -> attacker.heal(event.getNewDamage() * 0.5f);
                    case FROST -> {
                        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
                        // Adds 80 frozen ticks but caps the total at 40 past the freeze threshold,
                        // e.g. with a threshold of 140 a victim at 120 goes to 180, not 200, so
                        // repeated hits cannot pile up freeze without bound.
                        victim.setTicksFrozen(Math.min(
                                victim.getTicksRequiredToFreeze() + 40, victim.getTicksFrozen() + 80));
                    }
                    case BLAZING -> victim.igniteForSeconds(4);
                    default -> {
                    }
                }
            });
        }

        // Triggers once a SUMMONER falls below half its max health, e.g. under 20 of 40; the flag
        // is set before summoning and lives in persistent data, so it fires only once, even across
        // reloads.
        if (victim instanceof Mob mob && victim.getHealth() < victim.getMaxHealth() / 2
                && affixOf(mob).orElse(null) == Affix.SUMMONER
                && !mob.getPersistentData().getBoolean(TAG + ".summoned")
                && mob.level() instanceof ServerLevel level) {
            mob.getPersistentData().putBoolean(TAG + ".summoned", true);
            summon(level, mob);
        }
    }

    /**
     * Spawns three copies of the summoner's own type at 120-degree steps on a 1.5-block circle:
     * angles 0, 2π/3 and 4π/3 give offsets (1.5, 0), (-0.75, 1.3) and (-0.75, -1.3).
     */
    private static void summon(ServerLevel level, Mob summoner) {
        level.playSound(null, summoner.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.HOSTILE, 1.0f, 1.0f);
        EntityType<?> type = summoner.getType();
        for (int i = 0; i < 3; i++) {
            Mob minion = (Mob) type.create(level);
            // create can yield null, and that slot is then skipped, leaving fewer than three
            // minions.
            if (minion == null) {
                continue;
            }
            double angle = i * Math.PI * 2 / 3;
            minion.moveTo(summoner.getX() + Math.cos(angle) * 1.5, summoner.getY(),
                    summoner.getZ() + Math.sin(angle) * 1.5, 0, 0);
            // Finalizing as REINFORCEMENT keeps onSpawn from making the minions elite; they take
            // the summoner's current target, which may be null.
            minion.finalizeSpawn(level, level.getCurrentDifficultyAt(minion.blockPosition()),
                    MobSpawnType.REINFORCEMENT, null);
            minion.setTarget(summoner.getTarget());
            level.addFreshEntity(minion);
            level.sendParticles(ParticleTypes.WITCH, minion.getX(), minion.getY() + 1, minion.getZ(),
                    15, 0.3, 0.5, 0.3, 0.1);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only EXPLOSIVE elites, and only on the server, react to death.
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)
                || affixOf(mob).orElse(null) != Affix.EXPLOSIVE) {
            return;
        }

        // Coordinates are copied into locals because the blast runs later through Tasks.later,
        // when the dead mob may be gone; the primed sound warns nearby players in the meantime.
        double x = mob.getX();
        double y = mob.getY();
        double z = mob.getZ();
        level.playSound(null, mob.blockPosition(), SoundEvents.CREEPER_PRIMED,
                SoundSource.HOSTILE, 1.0f, 0.5f);
        // A power 2.5 explosion with no source entity, delayed by 30 through Tasks.later.
        Tasks.later(30, () -> level.explode(null, x, y, z, 2.5f,
                Level.ExplosionInteraction.MOB));
    }

    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        // Elites drop three times the experience, e.g. 5 becomes 15.
        if (affixOf(event.getEntity()).isPresent()) {
            event.setDroppedExperience(event.getDroppedExperience() * 3);
        }
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Bonus loot needs a recent player hit, so elites dying to other causes keep only their
        // default drops.
        if (affixOf(entity).isEmpty() || !event.isRecentlyHit()
                || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        // A roll of 0–14 gives an enchanted book (15%), 15–29 one or two diamonds (15%), 30–49 two
        // to five emeralds (20%), 50–69 two to five gold ingots (20%), and 70–99 nothing (30%).
        int roll = level.random.nextInt(100);
        ItemStack bonus;
        if (roll < 15) {
            // Enchantment level 20 sets how strong the enchantments rolled onto the book are.
            bonus = EnchantmentHelper.enchantItem(
                    level.random, new ItemStack(Items.BOOK), 20, level.registryAccess(), Optional.empty());
        } else if (roll < 30) {
            bonus = new ItemStack(Items.DIAMOND, 1 + level.random.nextInt(2));
        } else if (roll < 50) {
            bonus = new ItemStack(Items.EMERALD, 2 + level.random.nextInt(4));
        } else if (roll < 70) {
            bonus = new ItemStack(Items.GOLD_INGOT, 2 + level.random.nextInt(4));
        } else {
            return;
        }

        // Added to the event's drop list half a block above the corpse, so it spawns with the
        // normal drops.
        event.getDrops().add(new ItemEntity(level, entity.getX(), entity.getY() + 0.5,
                entity.getZ(), bonus));
    }
}
