/*
 * Carries one world-access edit from the client: the world id, the action, and a player name that
 * only the add and remove actions use.
 */
package com.belrovio.coworld.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WorldAccessActionPayload(String worldId, WorldAccessService.Action action, String name)
        implements CustomPacketPayload {

    public static final Type<WorldAccessActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "world_access_action"));

    /**
     * Writes the world id, the action as its enum ordinal, then the name, and reads them back in
     * that order, so reordering the Action constants changes what a sent value means.
     */
    public static final StreamCodec<FriendlyByteBuf, WorldAccessActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.worldId);
                buf.writeEnum(payload.action);
                buf.writeUtf(payload.name);
            },
            buf -> new WorldAccessActionPayload(buf.readUtf(), buf.readEnum(WorldAccessService.Action.class), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
