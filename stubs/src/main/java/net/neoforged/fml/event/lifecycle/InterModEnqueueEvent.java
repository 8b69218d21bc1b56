// Stand-in for NeoForge 21.1 (net.neoforged.fml.event.lifecycle.InterModEnqueueEvent): lifecycle event, posted on the mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class InterModEnqueueEvent extends Event implements IModBusEvent {
}
