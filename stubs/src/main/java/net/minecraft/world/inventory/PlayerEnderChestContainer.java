// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.PlayerEnderChestContainer): the 27 ender chest slots of a player.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }
}
