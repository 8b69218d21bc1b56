/*
 * Sends a wallet balance together with its latest change as one packet. Both values are written as
 * variable-length longs, balance first.
 */
package com.belrovio.coworld.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Wallet sync: current balance and the latest change to it. */
public record EconomyPayload(long balance, long change) implements CustomPacketPayload {

    public static final Type<EconomyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "economy"));

    /**
     * VAR_LONG keeps small values short, so a change of 5 takes one byte. Negative values are not
     * zigzag-encoded, so a change of -1 takes the full ten bytes.
     */
    public static final StreamCodec<ByteBuf, EconomyPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, EconomyPayload::balance,
            ByteBufCodecs.VAR_LONG, EconomyPayload::change,
            EconomyPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
