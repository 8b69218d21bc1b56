/*
 * Sends one world's access state to a manager's screen: its id, display name, the locked, hidden
 * and whitelist-enabled flags, and the whitelisted player names, as built by
 * WorldAccessService.stateOf.
 */
package com.belrovio.coworld.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WorldAccessPayload(String worldId, String name, boolean locked, boolean hidden,
                                 boolean whitelistOn, List<String> whitelist)
        implements CustomPacketPayload {

    public static final Type<WorldAccessPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "world_access"));

    /**
     * Components are encoded in declaration order; the whitelist codec rejects a count above 512
     * names, so a larger whitelist cannot travel in one payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldAccessPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, WorldAccessPayload::worldId,
                    ByteBufCodecs.STRING_UTF8, WorldAccessPayload::name,
                    ByteBufCodecs.BOOL, WorldAccessPayload::locked,
                    ByteBufCodecs.BOOL, WorldAccessPayload::hidden,
                    ByteBufCodecs.BOOL, WorldAccessPayload::whitelistOn,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(512)), WorldAccessPayload::whitelist,
                    WorldAccessPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
