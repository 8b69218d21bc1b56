// Stand-in for Minecraft 1.21.1 (net.minecraft.Optionull): null-safe mapping.
package net.minecraft;

public final class Optionull {
    public static <T, R> R map(T value, java.util.function.Function<T, R> mapper) {
        return value == null ? null : mapper.apply(value);
    }
}
