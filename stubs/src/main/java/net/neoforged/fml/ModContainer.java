// Stand-in for FML (net.neoforged.fml.ModContainer): one loaded mod; creating it enters the mod into the ModList.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    public ModContainer(String modId, IEventBus eventBus) {
        ModList.get().add(modId);
    }
}
