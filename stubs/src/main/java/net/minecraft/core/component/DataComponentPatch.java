// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponentPatch): the changes a stack makes to its item's components.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Optional<?>> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = Collections.unmodifiableMap(changes);
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public Map<DataComponentType<?>, Optional<?>> changes() {
        return changes;
    }
}
