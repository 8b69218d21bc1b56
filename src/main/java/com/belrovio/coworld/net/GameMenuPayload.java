/*
 * Snapshots a game menu: mode and status, lists of teams and kits, the viewer's own choices, two
 * name lists and whether a start is allowed. The top-level codec is written by hand, while the
 * nested Team and Kit records use composite codecs. Every list carries a fixed cap that is checked
 * on both encode and decode.
 */
package com.belrovio.coworld.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Game menu state: teams, kits and challenges. */
public record GameMenuPayload(
        String mode,
        Component status,
        List<Team> teams,
        int myTeam,
        List<Kit> kits,
        String myKit,
        int mySize,
        List<String> challengers,
        List<String> opponents,
        boolean canStart
) implements CustomPacketPayload {

    public static final Type<GameMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "game_menu"));

    /**
     * The writer follows the record's component order. The reader depends on Java evaluating
     * constructor arguments left to right, so a field added on one side only shifts every read
     * after it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GameMenuPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.mode()); ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, p.status());
                // Teams and kits are capped at 16 each. A longer list makes encoding throw rather
                // than dropping entries.
                Team.STREAM_CODEC.apply(ByteBufCodecs.list(16)).encode(buf, p.teams());
                // Written as a VarInt, so a negative team index is encodable but takes five bytes.
                buf.writeVarInt(p.myTeam());
                Kit.STREAM_CODEC.apply(ByteBufCodecs.list(16)).encode(buf, p.kits()); buf.writeUtf(p.myKit());
                buf.writeVarInt(p.mySize());
                // Challengers are capped at 64 names and opponents at 128. Each name is limited to
                // STRING_UTF8's default length.
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(64)).encode(buf, p.challengers());
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(128)).encode(buf, p.opponents());
                buf.writeBoolean(p.canStart());
            }, buf -> new GameMenuPayload(buf.readUtf(), ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf),
                    Team.STREAM_CODEC.apply(ByteBufCodecs.list(16)).decode(buf), buf.readVarInt(),
                    Kit.STREAM_CODEC.apply(ByteBufCodecs.list(16)).decode(buf), buf.readUtf(), buf.readVarInt(),
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(64)).decode(buf),
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(128)).decode(buf), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Members are capped at 64 names per team. The colour uses VAR_INT, unlike the fixed INT in
     * the HUD payload, so a colour with the top bit set costs five bytes.
     */
    public record Team(int color, Component name, List<String> members, int capacity, boolean alive) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Team> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Team::color,
                ComponentSerialization.TRUSTED_STREAM_CODEC, Team::name,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(64)), Team::members,
                ByteBufCodecs.VAR_INT, Team::capacity,
                ByteBufCodecs.BOOL, Team::alive,
                Team::new);
    }

    /**
     * Each kit carries at most 8 queued integers. A ninth makes both encode and decode fail.
     */
    public record Kit(String id, List<Integer> queued, int playing) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Kit> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Kit::id, ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(8)), Kit::queued,
                ByteBufCodecs.VAR_INT, Kit::playing, Kit::new);
    }
}
