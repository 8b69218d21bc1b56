/*
 * Sends one UI action for the active game mode with a text and an integer argument. The codec
 * writes the enum ordinal, then the string, then a VarInt.
 */
package com.belrovio.coworld.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Generic game UI action for the active game mode.
 */
public record GameActionPayload(Action action, String text, int value) implements CustomPacketPayload {

    /**
     * Sent by ordinal through writeEnum, so appending a constant keeps existing values stable.
     * Reordering or removing constants changes what the receiver decodes.
     */
    public enum Action { OPEN, CLOSE, TEAM, QUEUE, LEAVE_QUEUE, CHALLENGE, ACCEPT, START, HUB }

    public static final Type<GameActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "game_action"));

    public static final StreamCodec<FriendlyByteBuf, GameActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> {
                        b.writeEnum(p.action);
                        b.writeUtf(p.text);
                        b.writeVarInt(p.value);
                    },
                    b -> new GameActionPayload(b.readEnum(Action.class), b.readUtf(), b.readVarInt()));

    /**
     * Shortcut for actions without arguments. Text is empty and value is zero, and both fields are
     * still written: one byte each.
     */
    public static GameActionPayload of(Action action) {
        return new GameActionPayload(action, "", 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
