/*
 * Carries an action's outcome from server to client: a success flag, a chat Component message and
 * a flag asking the client to close its menu. CoWorldNet registers it under TYPE with STREAM_CODEC
 * and passes each received copy to ClientNet.handleActionResult.
 */
package com.belrovio.coworld.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: result of an action, with a flag asking the client to close its menu. */
public record ActionResultPayload(boolean success, Component message, boolean closeMenu)
        implements CustomPacketPayload {

    public static final Type<ActionResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "action_result"));

    /**
     * Fields go over the wire in the listed order (bool, component, bool). Reordering the record
     * components means reordering these getter and codec pairs to match.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActionResultPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ActionResultPayload::success,
            ComponentSerialization.STREAM_CODEC, ActionResultPayload::message,
            ByteBufCodecs.BOOL, ActionResultPayload::closeMenu,
            ActionResultPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
