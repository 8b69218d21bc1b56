// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.raid.Raid): a village raid: its center and its raiders per wave.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class Raid {
    private final int id;
    private final ServerLevel level;
    private final BlockPos center;
    private final Map<Integer, List<Raider>> raidersByWave = new HashMap<>();

    public Raid(int id, ServerLevel level, BlockPos center) {
        this.id = id;
        this.level = level;
        this.center = center;
    }


    /** Adds a raider to a wave; a fresh one is placed at the position and added to the level. */
    public void joinRaid(int wave, Raider raider, BlockPos pos, boolean isRecruited) {
        raidersByWave.computeIfAbsent(wave, w -> new ArrayList<>()).add(raider);
        raider.setCurrentRaid(this);
        raider.setWave(wave);
        if (!isRecruited && pos != null) {
            raider.moveTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(raider);
        }
    }
}
