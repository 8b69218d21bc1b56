// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Display): display entities holding what they show.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private BillboardConstraints billboardConstraints = BillboardConstraints.FIXED;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * These setters only keep values in fields; the game's class writes them to synced entity
     * data.
     */
    public void setBillboardConstraints(BillboardConstraints constraints) { billboardConstraints = constraints; }

    public enum BillboardConstraints { FIXED, VERTICAL, HORIZONTAL, CENTER }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        private int lineWidth = 200;
        private int backgroundColor = 0x40000000;

        public Component getText() { return text; }
        public void setText(Component text) { this.text = text; }
        public void setLineWidth(int width) { lineWidth = width; }
        public void setBackgroundColor(int color) { backgroundColor = color; }
    }
}
