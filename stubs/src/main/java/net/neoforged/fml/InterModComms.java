// Stand-in for FML (net.neoforged.fml.InterModComms): queues messages between mods in a static list.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class InterModComms {
    /** Every message sent, in order; the host reads it. */
    public static final List<IMCMessage> MESSAGES = new ArrayList<>();

    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        MESSAGES.add(new IMCMessage(modId, method, thing));
        return true;
    }

    public record IMCMessage(String modId, String method, Supplier<?> messageSupplier) {
    }
}
