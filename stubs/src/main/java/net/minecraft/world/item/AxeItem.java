// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.AxeItem): an axe.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
