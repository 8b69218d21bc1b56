/*
 * Applies the gameplay effects of forged items by reacting to server events for combat damage,
 * block breaking, block drops, player ticks, logout and arrows joining a level. Each handler reads
 * the ability of the relevant item through Forging.abilityOf, from the main hand, an armour slot,
 * the breaking tool or the arrow's weapon, and acts only for the abilities it handles. Two static
 * per-player stores carry state between events: BASTION_READY holds the tick at which Bastion may
 * fire again, and JUMPED marks players who used their double jump. onPlayerTick clears JUMPED on
 * landing, which re-arms doubleJump. onLogout clears both stores and tells ForgeService to drop
 * the player's session.
 */
package com.belrovio.coworld.content.forge;

import com.belrovio.coworld.param.rules.HarvestRules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Gameplay behaviour for the signature abilities, hooked into combat, mining,
 * block drops and ticking.
 */
@EventBusSubscriber(modid = "coworld")
public final class ForgeAbilities {
    private ForgeAbilities() {}

    // Cooldowns and tracked state are keyed by player UUID and cleared on logout.
    private static final int BASTION_COOLDOWN = 600; // 30s
    /**
     * Game tick at which each player's Bastion may trigger next. A missing entry reads as 0, so a
     * player who was never hit is ready at once.
     */
    private static final Map<UUID, Long> BASTION_READY = new HashMap<>();
    /**
     * Persistent-data key set on spawned mirror arrows. onArrow returns early for tagged arrows,
     * so a mirror is never power-scaled a second time and never spawns mirrors of its own.
     */
    private static final String VOLLEY_TAG = "coworld.volley";

    /**
     * May be null when the main-hand item carries no ability; callers compare against a constant
     * or check for null.
     */
    private static Forging.Ability held(Player player) {
        return Forging.abilityOf(player.getMainHandItem());
    }

    private static Forging.Ability worn(Player player, EquipmentSlot slot) {
        return Forging.abilityOf(player.getItemBySlot(slot));
    }

    // ----- combat -----

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Bastion: a player wearing it gains absorption when hit, on a cooldown
        if (victim instanceof ServerPlayer player
                && worn(player, EquipmentSlot.CHEST) == Forging.Ability.BASTION) {
            // Compared with the stored ready tick. For example, a hit at tick 1000 stores 1600, so
            // a hit at tick 1599 grants nothing and a hit at tick 1600 triggers again.
            long now = player.level().getGameTime();
            if (now >= BASTION_READY.getOrDefault(player.getUUID(), 0L)) {
                BASTION_READY.put(player.getUUID(), now + BASTION_COOLDOWN);
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 0, false, false, true));
                player.playNotifySound(net.minecraft.sounds.SoundEvents.SHIELD_BLOCK,
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.3f);
            }
        }
        // outgoing boosts for a forged weapon
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        // Boosts apply only when the player is also the direct entity. An arrow hit has the arrow
        // as its direct entity, so it is skipped here; arrow power is handled in onArrow through
        // base damage.
        if (event.getSource().getDirectEntity() != attacker) {
            return;
        }
        Forging.Ability ability = held(attacker);
        if (ability == null) {
            return;
        }
        float amount = event.getAmount();
        boolean triggered = false;
        switch (ability) {
            case EXECUTION -> {
                // Uses the victim's health fraction before this hit. For example, 6 of 20 health
                // gives 0.3, which is below 0.35, so 8 damage becomes 12.
                if (victim.getHealth() / victim.getMaxHealth() < 0.35f) {
                    amount *= 1.5f;
                    triggered = true;
                }
            }
            case AMBUSH -> {
                // Only the horizontal components are used, both normalised, so their dot product
                // is the cosine of the angle between them. A value below -0.35 means the attacker
                // stands more than about 110 degrees away from where the victim faces.
                Vec3 look = victim.getViewVector(1f).multiply(1, 0, 1).normalize();
                Vec3 toAttacker = attacker.position().subtract(victim.position())
                        .multiply(1, 0, 1).normalize();
                if (look.dot(toAttacker) < -0.35) { // hit from behind
                    amount *= 1.6f;
                    triggered = true;
                }
            }
            case FURY -> {
                // Checks the attacker's own health rather than the victim's. For example, 5 of 20
                // gives 0.25, so 10 damage becomes 14.
                if (attacker.getHealth() / attacker.getMaxHealth() < 0.3f) {
                    amount *= 1.4f;
                    triggered = true;
                }
            }
            default -> {}
        }
        // The amount is written back only when a case fired. The cast to ServerLevel holds because
        // the attacker is a ServerPlayer in the same server world.
        if (triggered) {
            event.setAmount(amount);
            ((ServerLevel) victim.level()).sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                    victim.getX(), victim.getY(0.6), victim.getZ(), 12, 0.3, 0.3, 0.3, 0.3);
            attacker.playNotifySound(net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.8f);
        }
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // The Post event carries the damage left after armour and other reductions. Hits reduced
        // to zero return here, so they neither heal nor call lightning.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)
                || event.getSource().getDirectEntity() != attacker || event.getNewDamage() <= 0) {
            return;
        }
        Forging.Ability ability = held(attacker);
        LivingEntity victim = event.getEntity();
        if (ability == Forging.Ability.VAMPIRISM) {
            // Heals 12% of the damage actually dealt; for example, 10 damage heals 1.2.
            attacker.heal(event.getNewDamage() * 0.12f);
            ((ServerLevel) attacker.level()).sendParticles(net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
                    victim.getX(), victim.getY(0.5), victim.getZ(), 3, 0.2, 0.2, 0.2, 0.05);
        } else if (ability == Forging.Ability.THUNDER && attacker.getRandom().nextFloat() < 0.10f) {
            var bolt = net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(victim.level());
            if (bolt != null) {
                bolt.moveTo(victim.position());
                // The bolt is visual only, so it neither deals damage nor sets fires; the fixed 4
                // damage is applied directly below instead.
                bolt.setVisualOnly(true);
                victim.level().addFreshEntity(bolt);
            }
            victim.invulnerableTime = 0; // bypass i-frames so the 4 lands
            // This lightning damage source has no causing entity. Its own damage events therefore
            // return early in both combat handlers and do not chain into another strike.
            victim.hurt(victim.damageSources().lightningBolt(), 4f);
        }
    }

    // ----- mining -----

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Skips while HarvestRules reports a chain break in progress. It also requires an ore in
        // the ores tag, a Vein tool in the main hand, and a tool that can harvest this block.
        if (HarvestRules.isChainBreaking() || held(player) != Forging.Ability.VEIN
                || !event.getState().is(Tags.Blocks.ORES)
                || !player.hasCorrectToolForDrops(event.getState())) {
            return;
        }
        // Passes the ore's block type and a limit of 16 to HarvestRules, which performs the vein
        // break.
        HarvestRules.mineVein(level, player, event.getPos(), event.getState().getBlock(), 16);
    }

    // ----- drops: smelting and magnet both rewrite the block drops -----

    @SubscribeEvent
    public static void onDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }
        // Reads the ability from the tool recorded on the drop event, not from the main hand. A
        // tool has one ability, so at most one of the two branches below runs.
        Forging.Ability tool = Forging.abilityOf(event.getTool());
        if (tool == Forging.Ability.SMELTING) {
            ServerLevel level = event.getLevel();
            boolean any = false;
            for (net.minecraft.world.entity.item.ItemEntity drop : event.getDrops()) {
                net.minecraft.world.item.ItemStack input = drop.getItem();
                // Looks up each drop as a smelting input; drops with no smelting recipe stay
                // unchanged.
                var recipe = level.getRecipeManager().getRecipeFor(
                        net.minecraft.world.item.crafting.RecipeType.SMELTING,
                        new net.minecraft.world.item.crafting.SingleRecipeInput(input), level);
                if (recipe.isPresent()) {
                    net.minecraft.world.item.ItemStack cooked = recipe.get().value()
                            .getResultItem(level.registryAccess()).copy();
                    // The result is scaled by the stack size. For example, 3 raw ore items with a
                    // 1-ingot recipe become 3 ingots.
                    cooked.setCount(cooked.getCount() * input.getCount());
                    drop.setItem(cooked);
                    any = true;
                }
            }
            if (any) {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                        event.getPos().getX() + 0.5, event.getPos().getY() + 0.5, event.getPos().getZ() + 0.5,
                        6, 0.25, 0.25, 0.25, 0.01);
            }
        }
        if (tool == Forging.Ability.MAGNET) {
            Iterator<net.minecraft.world.entity.item.ItemEntity> it = event.getDrops().iterator();
            while (it.hasNext()) {
                net.minecraft.world.entity.item.ItemEntity drop = it.next();
                // Works on a copy because Inventory.add shrinks the stack it is given to what did
                // not fit. A fully absorbed drop is removed from the list; otherwise the leftover
                // replaces the dropped stack.
                net.minecraft.world.item.ItemStack stack = drop.getItem().copy();
                if (player.getInventory().add(stack) && stack.isEmpty()) {
                    it.remove();
                } else {
                    drop.setItem(stack);
                }
            }
        }
    }

    // ----- ticking: sustained effects -----

    private static final Set<UUID> JUMPED = new HashSet<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Landing clears the double-jump mark, so doubleJump can fire again on the next airborne
        // call.
        if (player.onGround()) {
            JUMPED.remove(player.getUUID());
        }
        // Runs once every 20 ticks of the player's age instead of every tick.
        if (player.tickCount % 20 == 0) {
            // lynx: keep night vision topped up while worn
            if (worn(player, EquipmentSlot.HEAD) == Forging.Ability.LYNX
                    && player.level().getMaxLocalRawBrightness(player.blockPosition()) < 8) {
                var current = player.getEffect(MobEffects.NIGHT_VISION);
                // Refreshes to 400 ticks whenever fewer than 240 remain, so the effect never runs
                // out while conditions hold. It is ambient, shows no particles, and keeps its
                // icon.
                if (current == null || current.getDuration() < 240) {
                    player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false, true));
                }
            }
        }
    }

    /** Double jump while airborne with the ability on the boots; once until the player lands again. */
    public static void doubleJump(ServerPlayer player) {
        // JUMPED.add returns false when the player is already marked, so a second call before
        // landing does nothing. A successful add both passes the check and uses up the jump.
        if (player.onGround() || worn(player, EquipmentSlot.FEET) != Forging.Ability.DOUBLE_JUMP
                || !JUMPED.add(player.getUUID())) {
            return;
        }
        // Clears accumulated fall distance. The method itself sets no velocity; it only adds
        // particles and sound.
        player.fallDistance = 0;
        ServerLevel level = player.serverLevel();
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                player.getX(), player.getY(), player.getZ(), 10, 0.3, 0.05, 0.3, 0.02);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENDER_DRAGON_FLAP,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.6f);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears both per-player stores by UUID for every logging-out entity; the forge session is
        // cleared only for server players.
        JUMPED.remove(event.getEntity().getUUID());
        BASTION_READY.remove(event.getEntity().getUUID());
        if (event.getEntity() instanceof ServerPlayer player) {
            ForgeService.forget(player);
        }
    }

    // ----- volley: mirror shots -----

    @SubscribeEvent
    public static void onArrow(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Arrows reloaded from disk are skipped so they are not boosted again. Arrows whose owner
        // is not a server player are skipped, and so are tagged mirror arrows.
        if (event.loadedFromDisk()
                || !(event.getEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow)
                || !(arrow.getOwner() instanceof ServerPlayer shooter)
                || arrow.getPersistentData().getBoolean(VOLLEY_TAG)) {
            return;
        }
        ItemStack bow = arrow.getWeaponItem();
        // The weapon stack may be null, for example for arrows not fired from an item; only forged
        // weapons scale damage.
        if (bow == null || !Forging.isForged(bow)) {
            return;
        }
        // Multiplies base damage by the weapon's forge power before any ability effect.
        arrow.setBaseDamage(arrow.getBaseDamage() * Forging.power(bow));
        Forging.Ability ability = Forging.abilityOf(bow);
        if (ability == Forging.Ability.PIERCING) {
            // Raises piercing to at least 2 and never lowers a higher existing level.
            arrow.setPierceLevel((byte) Math.max(2, arrow.getPierceLevel()));
        } else if (ability == Forging.Ability.FIRE_ARROWS) {
            // Sets the arrow on fire for 100 seconds.
            arrow.igniteForSeconds(100f);
        } else if (ability == Forging.Ability.VOLLEY && shooter.getRandom().nextFloat() < 0.25f) {
            // Creates a new arrow of the same entity type in the same level.
            AbstractArrow mirror = (AbstractArrow) arrow.getType().create(arrow.level());
            if (mirror != null) {
                // The tag is set before the mirror is added, so its own join event returns at the
                // first check.
                mirror.getPersistentData().putBoolean(VOLLEY_TAG, true);
                mirror.setOwner(shooter);
                mirror.moveTo(arrow.getX(), arrow.getY(), arrow.getZ(), arrow.getYRot(), arrow.getXRot());
                Vec3 motion = arrow.getDeltaMovement();
                double spread = 0.08;
                // Adds a random horizontal offset of up to ±0.08 on x and z, plus a fixed 0.02
                // upward, to the original velocity.
                mirror.setDeltaMovement(motion.add(
                        net.minecraft.util.Mth.nextDouble(shooter.getRandom(), -spread, spread), 0.02,
                        net.minecraft.util.Mth.nextDouble(shooter.getRandom(), -spread, spread)));
                // Copies the damage that has already been power-scaled, so the mirror hits as hard
                // as the original.
                mirror.setBaseDamage(arrow.getBaseDamage());
                // Only creative players can pick the mirror up, so mirrors never yield extra
                // arrows.
                mirror.pickup = net.minecraft.world.entity.projectile.AbstractArrow.Pickup.CREATIVE_ONLY;
                arrow.level().addFreshEntity(mirror);
            }
        }
    }
}
