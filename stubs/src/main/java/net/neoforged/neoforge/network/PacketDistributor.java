// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.PacketDistributor): hands payloads to sinks the host sets.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    /** Server to client: the host sets it (encode, decode, run the client handler). */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> toPlayer = (player, payload) -> { };
    /** Client to server: the host sets it (encode, decode, run the server handler). */
    public static Consumer<CustomPacketPayload> toServer = payload -> { };

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toServer.accept(payload);
        for (CustomPacketPayload p : payloads) {
            toServer.accept(p);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toPlayer.accept(player, payload);
        for (CustomPacketPayload p : payloads) {
            toPlayer.accept(player, p);
        }
    }
}
