// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.structure.StructureSet): structures placed together (none are generated here).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;

public record StructureSet(List<StructureSelectionEntry> structures) {
    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
