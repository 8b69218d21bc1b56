// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.Unbreakable): marks a stack that takes no wear.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
}
