// Stand-in for Minecraft 1.21.1 (net.minecraft.world.ContainerListener): told when a SimpleContainer changes.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
