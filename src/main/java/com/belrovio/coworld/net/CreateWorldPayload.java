/*
 * Carries a world-creation request made of a settings object and unparsed seed text, using a
 * hand-written codec. The writer emits settings first and the seed string second, and the reader
 * consumes them in that same order.
 */
package com.belrovio.coworld.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client asks the server to create a world. */
public record CreateWorldPayload(WorldSettings settings, String seedText) implements CustomPacketPayload {

    public static final Type<CreateWorldPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "create_world"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CreateWorldPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Settings must be encoded first because the decoder reads WorldSettings
                        // before the string. Changing the order on only one side misreads every
                        // later byte.
                        WorldSettings.STREAM_CODEC.encode(buf, p.settings);
                        // writeUtf with no explicit limit applies the default maximum of 32767
                        // characters and fails on longer seed text.
                        buf.writeUtf(p.seedText);
                    },
                    buf -> new CreateWorldPayload(
                            WorldSettings.STREAM_CODEC.decode(buf),
                            buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
