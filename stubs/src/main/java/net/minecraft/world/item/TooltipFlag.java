// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.TooltipFlag): tooltip detail flag.
package net.minecraft.world.item;

/**
 * Unlike Minecraft, there is no isCreative method.
 */
public interface TooltipFlag {
    boolean isAdvanced();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        public static final Default NORMAL = new Default(false, false);
        public static final Default ADVANCED = new Default(true, false);

        @Override
        public boolean isAdvanced() {
            return advanced;
        }
    }
}
