package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.PlayerWorldData;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Health parameters: {@code max_hearts}, {@code heart_per_advancement} and
 * {@code heart_lost_on_death} set the maximum health (counted per player per world),
 * {@code slow_regen} scales healing, and {@code shared_health} keeps a world's players at one
 * health.
 */
@EventBusSubscriber(modid = "coworld")
public final class HealthRules {

    private static final ResourceLocation HEARTS_ID = ResourceLocation.fromNamespaceAndPath("coworld", "max_hearts");
    private static final String ADVANCEMENTS = "Advancements";
    private static final String DEATHS = "Deaths";

    /** Set while shared health is being copied, so the copies are not shared again. */
    private static boolean sharing;

    /** The server tick of each world's last shared heal (a world group, or a hub level). */
    private static final Map<Object, Integer> HEALED = new WeakHashMap<>();

    private HealthRules() {}

    /** Maximum health in hearts for this player in their current world; at least one heart. */
    static int hearts(ServerPlayer player) {
        Level level = player.level();
        CompoundTag data = PlayerWorldData.get(player);
        int hearts = WorldParams.isActive(level, Parameters.MAX_HEARTS) ? WorldParams.value(level, Parameters.MAX_HEARTS) : 10;
        if (WorldParams.isActive(level, Parameters.HEART_PER_ADVANCEMENT)) hearts += data.getInt(ADVANCEMENTS);
        if (WorldParams.isActive(level, Parameters.HEART_LOST_ON_DEATH)) {
            hearts -= data.getInt(DEATHS) * WorldParams.value(level, Parameters.HEART_LOST_ON_DEATH);
        }
        return Math.max(1, hearts);
    }

    /** Applies {@link #hearts} as a modifier on the vanilla 20 health; none where it is 10 hearts. */
    public static void updateMaxHealth(ServerPlayer player) {
        AttributeInstance max = player.getAttribute(Attributes.MAX_HEALTH);
        if (max == null) return;
        max.removeModifier(HEARTS_ID);
        int hearts = hearts(player);
        if (hearts != 10) {
            max.addPermanentModifier(new AttributeModifier(HEARTS_ID, hearts * 2 - 20, AttributeModifier.Operation.ADD_VALUE));
        }
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    @SubscribeEvent
    static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && WorldParams.isActive(player.level(), Parameters.HEART_LOST_ON_DEATH)) {
            CompoundTag data = PlayerWorldData.get(player);
            data.putInt(DEATHS, data.getInt(DEATHS) + 1);
        }
    }

    /** A respawn starts a new life at the maximum the deaths so far leave. */
    @SubscribeEvent
    static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !event.isEndConquered()) {
            updateMaxHealth(player);
            player.setHealth(player.getMaxHealth());
        }
    }

    @SubscribeEvent
    static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getAdvancement().value().display().isPresent()
                && WorldParams.isActive(player.level(), Parameters.HEART_PER_ADVANCEMENT)) {
            CompoundTag data = PlayerWorldData.get(player);
            data.putInt(ADVANCEMENTS, data.getInt(ADVANCEMENTS) + 1);
            updateMaxHealth(player);
        }
    }

    /** Slow regeneration keeps this percentage of every heal. */
    @SubscribeEvent
    static void onHeal(LivingHealEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && WorldParams.isActive(player.level(), Parameters.SLOW_REGEN)) {
            event.setAmount(event.getAmount() * WorldParams.value(player.level(), Parameters.SLOW_REGEN) / 100F);
        }
        if (event.getEntity() instanceof ServerPlayer player && !sharing) {
            // One heal per world per tick reaches everyone; the others' own heals that tick are dropped.
            Object world = Objects.requireNonNullElse(CoWorldManager.groupOf(player.level()), player.level());
            if (WorldParams.isActive(player.level(), Parameters.SHARED_HEALTH)
                    && Objects.equals(HEALED.put(world, player.server.getTickCount()), player.server.getTickCount())) {
                event.setCanceled(true);
                return;
            }
            float after = Math.min(player.getMaxHealth(), player.getHealth() + event.getAmount());
            share(player, after);
        }
    }

    @SubscribeEvent
    static void onDamaged(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player && !sharing) {
            share(player, player.getHealth());
        }
    }

    /** Copies a health to every other living player of the world under {@code shared_health}. */
    private static void share(ServerPlayer source, float health) {
        if (!WorldParams.isActive(source.level(), Parameters.SHARED_HEALTH)) return;
        sharing = true;
        try {
            Chat.forWorld(source.level(), other -> {
                if (other != source && other.isAlive() && !other.isSpectator()) {
                    if (health <= 0) other.kill();
                    else other.setHealth(Math.min(health, other.getMaxHealth()));
                }
            });
        } finally {
            sharing = false;
        }
    }
}
