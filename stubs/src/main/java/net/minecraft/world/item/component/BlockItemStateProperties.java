// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.BlockItemStateProperties): block state values a placed item carries.
package net.minecraft.world.item.component;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> out = new HashMap<>(properties);
        out.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(out));
    }
}
