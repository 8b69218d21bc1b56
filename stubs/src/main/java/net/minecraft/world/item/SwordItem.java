// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.SwordItem): a sword.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
