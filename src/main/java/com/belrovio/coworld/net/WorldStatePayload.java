/*
 * A network payload on the "coworld:world_state" channel that gives the client a world's id,
 * display name and parameter values. The composite codec writes two UTF-8 strings and then the
 * parameter values, and rebuilds the record through its canonical constructor.
 */
package com.belrovio.coworld.net;

import com.belrovio.coworld.param.ParamValues;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The state of a world for the client: its id, display name and parameters.
 */
public record WorldStatePayload(String worldId, String displayName, ParamValues params) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WorldStatePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("coworld", "world_state"));

    /**
     * Field order here fixes the wire order; the reader and the writer share this one definition.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, WorldStatePayload::worldId,
            ByteBufCodecs.STRING_UTF8, WorldStatePayload::displayName,
            ParamValues.STREAM_CODEC, WorldStatePayload::params,
            WorldStatePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
