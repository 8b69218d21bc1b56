// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.Advancement): an advancement; shown (with a display) or hidden, as recipe ones are.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
