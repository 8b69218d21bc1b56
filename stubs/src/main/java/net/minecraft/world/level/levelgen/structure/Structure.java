// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.structure.Structure): a generated structure type.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
