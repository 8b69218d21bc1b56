/*
 * Carries a player's body temperature and its signed hourly trend to the client as one custom
 * payload, registered under the coworld:temperature id.
 */
package com.belrovio.coworld.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's body temperature.
 *
 * @param body  degrees
 * @param trend degrees per hour gained or lost (signed)
 */
public record TemperaturePayload(int body, int trend) implements CustomPacketPayload {

    public static final Type<TemperaturePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "temperature"));

    /**
     * Body goes as a VarInt while trend goes as a fixed four-byte int, since a negative VarInt
     * always takes five bytes; the two fields decode in this order.
     */
    public static final StreamCodec<ByteBuf, TemperaturePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TemperaturePayload::body,
            ByteBufCodecs.INT, TemperaturePayload::trend,
            TemperaturePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
