// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.DiggerItem): a mining tool (pickaxe, shovel, hoe).
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Properties properties) {
        super(properties);
    }
}
