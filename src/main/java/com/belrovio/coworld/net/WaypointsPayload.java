/*
 * Sends a whole list of named waypoints, each with its dimension, block position, tint and author,
 * as one payload. The outer codec adds nothing but the list itself, so the wire form is a count
 * followed by each waypoint in turn.
 */
package com.belrovio.coworld.net;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The waypoint list. */
public record WaypointsPayload(List<WaypointsPayload.Waypoint> waypoints) implements CustomPacketPayload {

    /**
     * One waypoint.
     *
     * @param color the waypoint tint
     */
    public record Waypoint(String name, ResourceLocation dimension, BlockPos pos, int color,
                           String author) {
        /**
         * Fields are written and read in this order; color uses a fixed four-byte int, so a tint
         * with the high bit set costs the same as any other.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Waypoint> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Waypoint::name,
                        ResourceLocation.STREAM_CODEC, Waypoint::dimension,
                        BlockPos.STREAM_CODEC, Waypoint::pos,
                        ByteBufCodecs.INT, Waypoint::color,
                        ByteBufCodecs.STRING_UTF8, Waypoint::author,
                        Waypoint::new);
    }

    public static final CustomPacketPayload.Type<WaypointsPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "waypoints"));

    /**
     * The list codec sets no explicit size cap; map wraps the decoded list in a new payload and
     * unwraps it again on encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WaypointsPayload> STREAM_CODEC =
            Waypoint.STREAM_CODEC.apply(ByteBufCodecs.list())
                    .map(WaypointsPayload::new, WaypointsPayload::waypoints);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
