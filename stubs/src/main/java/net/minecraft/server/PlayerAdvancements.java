// Stand-in for Minecraft 1.21.1 (net.minecraft.server.PlayerAdvancements): the advancements a player has earned.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Set<ResourceLocation> done = new HashSet<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** Earns the advancement (all its criteria at once); false if it was earned before. NeoForge posts the earn event. */
    public boolean award(AdvancementHolder advancement) {
        if (!done.add(advancement.id())) return false;
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        return true;
    }
}
