// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.CombatTracker): remembers the last hit for the death message.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) { lastSource = source; }

    /**
     * Builds the message from the last hit alone, since the damage amount is dropped, with none of
     * the fall or assist cases that Minecraft's tracker uses.
     */
    public Component getDeathMessage() {
        if (lastSource == null) return Component.translatable("death.attack.generic", mob.getDisplayName());
        Entity killer = lastSource.getEntity();
        String key = "death.attack." + lastSource.getMsgId();
        return killer != null && killer != mob
                ? Component.translatable(key + ".player", mob.getDisplayName(), killer.getDisplayName())
                : Component.translatable(key, mob.getDisplayName());
    }
}
