// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.narration.NarrationElementOutput): narration sink; no narrator here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
