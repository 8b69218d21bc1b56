// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.state.properties.Property): a named state value.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/**
 * Names a state property and its value class. Equality here is object identity, where the game
 * compares name, value class and values, so two equal-looking properties are different map keys.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    public String getName(T value) {
        return nameOf(value);
    }

    public Optional<T> getValue(String text) {
        for (T value : getPossibleValues()) {
            if (getName(value).equals(text)) return Optional.of(value);
        }
        return Optional.empty();
    }

    /** The text of a value as it appears in a block state string. */
    public static String nameOf(Object value) {
        if (value instanceof StringRepresentable named) return named.getSerializedName();
        if (value instanceof Enum<?> constant) return constant.name().toLowerCase(java.util.Locale.ROOT);
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
