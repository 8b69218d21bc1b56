// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.ReceivingLevelScreen): the screen shown while a level loads.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() {
        super(Component.empty());
    }
}
