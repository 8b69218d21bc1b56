// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientPacketListener): the client's connection; commands go to the sink the host gives.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commandSink;

    public ClientPacketListener(Consumer<String> commandSink) {
        this.commandSink = commandSink;
    }

    // The command without its leading slash, as the real client sends it.
    public void sendCommand(String command) {
        commandSink.accept(command);
    }
}
