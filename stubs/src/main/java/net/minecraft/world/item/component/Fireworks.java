// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.Fireworks): a rocket's flight and bursts.
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
