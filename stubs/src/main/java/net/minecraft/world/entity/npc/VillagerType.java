// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.npc.VillagerType): a villager's biome type.
package net.minecraft.world.entity.npc;

public final class VillagerType {
    public static final VillagerType PLAINS = new VillagerType("plains");
    private final String name;

    public VillagerType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
