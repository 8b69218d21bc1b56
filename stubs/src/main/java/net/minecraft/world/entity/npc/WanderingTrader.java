// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.npc.WanderingTrader): plain state holder, no AI.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }
}
