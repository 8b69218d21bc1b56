// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageSources): makes the common damage sources.
package net.minecraft.world.damagesource;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** The game's message ids (death.attack.ID) of the types made here. */
    private static final Map<String, String> MESSAGE_IDS = Map.of("generic_kill", "genericKill", "out_of_world", "outOfWorld",
            "lightning_bolt", "lightningBolt", "player_attack", "player");

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    /** The type's entry in the shared damage type registry (which holds the damage type tags), made on first use. */
    private static synchronized Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Registry<DamageType> registry = BuiltInRegistries.getOrCreate(Registries.DAMAGE_TYPE);
        Holder<DamageType> existing = registry.getHolder(key).orElse(null);
        // Unknown keys get a new type with exhaustion 0 here, while the game's DamageSources
        // throws for a type not in the level's registry.
        if (existing != null) return existing;
        String path = key.location().getPath();
        String msgId = MESSAGE_IDS.getOrDefault(path, path);
        // A type a data pack ships (data/NAMESPACE/damage_type/PATH.json) takes its message id from there.
        try (java.io.InputStream in = DamageSources.class.getClassLoader().getResourceAsStream(
                "data/" + key.location().getNamespace() + "/damage_type/" + path + ".json")) {
            if (in != null) msgId = (String) ((Map<?, ?>) standin.Json.parse(new String(in.readAllBytes(),
                    java.nio.charset.StandardCharsets.UTF_8))).get("message_id");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return Registry.registerForHolder(registry, key, new DamageType(msgId, 0.0F));
    }

    /**
     * Each call builds a new source; the game's class builds these once and returns the same one.
     */
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
}
