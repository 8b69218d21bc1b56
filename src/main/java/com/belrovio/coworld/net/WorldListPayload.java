/*
 * Sends the client the list of world summaries, the id of the world the player stands in, and
 * whether that player may manage worlds.
 */
package com.belrovio.coworld.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The world list.
 *
 * @param currentWorld id of the world the player stands in
 * @param canManage    whether this player may manage worlds
 */
public record WorldListPayload(List<WorldSummary> worlds, String currentWorld, boolean canManage)
        implements CustomPacketPayload {

    public static final Type<WorldListPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "world_list"));

    /**
     * Encodes the summaries as a count followed by each WorldSummary through its own codec, with
     * no size cap, then the current world id and the manage flag, decoded in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldListPayload> STREAM_CODEC =
            StreamCodec.composite(
                    WorldSummary.STREAM_CODEC.apply(ByteBufCodecs.list()), WorldListPayload::worlds,
                    ByteBufCodecs.STRING_UTF8, WorldListPayload::currentWorld,
                    ByteBufCodecs.BOOL, WorldListPayload::canManage,
                    WorldListPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
