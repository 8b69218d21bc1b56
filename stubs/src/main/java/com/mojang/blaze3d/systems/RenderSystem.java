// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.systems.RenderSystem): there is no GL state, so these do nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
