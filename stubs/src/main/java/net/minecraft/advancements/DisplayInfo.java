// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.DisplayInfo): how a shown advancement is displayed (icon, title, frame: none drawn here).
package net.minecraft.advancements;

public class DisplayInfo {
}
