package com.belrovio.coworld.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A complete view of the settings of a world, sent by the server and sent back by the client. */
public record WorldSettingsPayload(WorldSettings settings) implements CustomPacketPayload {
    /**
     * The same type travels both ways: the server sends it to fill the menu, and receives it back
     * as an update.
     */
    public static final CustomPacketPayload.Type<WorldSettingsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("coworld", "world_settings"));

    /**
     * The wire format is exactly that of WorldSettings, with nothing added.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldSettingsPayload> STREAM_CODEC =
            WorldSettings.STREAM_CODEC.map(WorldSettingsPayload::new, WorldSettingsPayload::settings);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
