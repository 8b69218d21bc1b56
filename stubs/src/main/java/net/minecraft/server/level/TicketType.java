// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.TicketType): a kind of chunk ticket.
package net.minecraft.server.level;

import java.util.Comparator;

/**
 * Unlike the game's class, carries no ticket lifespan.
 */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    protected TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    public Comparator<T> getComparator() {
        return comparator;
    }

    @Override
    public String toString() {
        return name;
    }
}
