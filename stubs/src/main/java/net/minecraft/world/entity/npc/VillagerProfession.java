// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.npc.VillagerProfession): a villager's job.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    /**
     * Plain objects here, while the game registers each profession in its profession registry.
     */
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession CARTOGRAPHER = new VillagerProfession("cartographer");
    public static final VillagerProfession WEAPONSMITH = new VillagerProfession("weaponsmith");

    @Override
    public String toString() { return name; }
}
