package com.belrovio.coworld.mixin;

import com.belrovio.coworld.content.ModGate;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Structures from mods locked in a world are neither generated there nor found by structure
 * searches.
 */
@Mixin(ChunkGenerator.class)
public abstract class GatedStructureMixin {

    /** A structure search only looks for structures whose mod is unlocked in this world. */
    @ModifyVariable(method = "findNearestMapStructure", at = @At("HEAD"), argsOnly = true)
    private HolderSet<Structure> coworld$searchUnlocked(HolderSet<Structure> structures, ServerLevel level) {
        // When nothing is locked, the same set is returned and no new set is built.
        if (structures.stream().noneMatch(s -> locked(level, s))) return structures;
        // If every structure is locked, this is an empty set.
        return HolderSet.direct(structures.stream().filter(s -> !locked(level, s)).toList());
    }

    /**
     * A structure counts as locked when the namespace of its registry key is locked. A holder
     * without a key is never locked.
     */
    private static boolean locked(ServerLevel level, Holder<Structure> structure) {
        return structure.unwrapKey()
                .filter(key -> ModGate.locked(level, key.location().getNamespace()))
                .isPresent();
    }

    /**
     * Cancelling at HEAD skips all placement work for this entry.
     */
    @Inject(method = "tryGenerateStructure", at = @At("HEAD"), cancellable = true)
    private void coworld$gateStructure(StructureSet.StructureSelectionEntry entry, StructureManager manager,
                                       RegistryAccess registries, RandomState random, StructureTemplateManager templates,
                                       long seed, ChunkAccess chunk, ChunkPos chunkPos, SectionPos sectionPos,
                                       CallbackInfoReturnable<Boolean> cir) {
        // During worldgen the manager reads from the generation region rather than the live level;
        // both lead to the server level the gate is checked against.
        LevelAccessor path = ((StructureManagerAccessor) manager).coworld$level();
        // Any other accessor gives null, and then the structure is generated without the gate.
        ServerLevel level = path instanceof ServerLevel s ? s
                : path instanceof WorldGenRegion r ? r.getLevel() : null;
        // Returning false means the structure was not placed in this chunk.
        if (level != null && locked(level, entry.structure())) cir.setReturnValue(false);
    }
}
