/*
 * Defines the two claim-screen packets and their hand-written codecs. The server sends Map, which
 * holds per-chunk colors and states plus owner, trust and candidate lists around a center chunk.
 * The client answers with Act, which names an Action together with a target chunk or a player
 * name. writeNames and readNames share one count-prefixed string-list format, used for Map's
 * trusted and candidates fields. The stream carries no field tags, so each decoder must read
 * fields in exactly the order its encoder writes them.
 */
package com.belrovio.coworld.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Payloads for chunk claiming. */
public final class ClaimPayloads {

    public static final int SAMPLES = 4;
    /** Minimap cell states. */
    public static final byte FREE = 0, MINE = 1, ALLY = 2, OTHER = 3;

    private ClaimPayloads() {}

    /** Server → client: the claim minimap around a center chunk. */
    public record Map(int centerX, int centerZ, int radius, int[] colors,
                      byte[] states, List<String> owners, int used, int max,
                      double playerX, double playerZ,
                      List<String> trusted, List<String> candidates,
                      Component notice) implements CustomPacketPayload {
        public static final Type<Map> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "claim_map"));
        /**
         * Decode mirrors encode field by field. It relies on Java evaluating constructor arguments
         * left to right, so used is read before max and playerX before playerZ.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Map> STREAM_CODEC =
                StreamCodec.of((buf, m) -> {
                    buf.writeVarInt(m.centerX); buf.writeVarInt(m.centerZ); buf.writeVarInt(m.radius);
                    buf.writeVarIntArray(m.colors); buf.writeByteArray(m.states);
                    buf.writeVarInt(m.owners.size());
                    m.owners.forEach(buf::writeUtf);
                    buf.writeVarInt(m.used); buf.writeVarInt(m.max);
                    buf.writeDouble(m.playerX); buf.writeDouble(m.playerZ);
                    writeNames(buf, m.trusted);
                    writeNames(buf, m.candidates);
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, m.notice);
                }, buf -> {
                    int cx = buf.readVarInt(); int cz = buf.readVarInt();
                    int radius = buf.readVarInt();
                    // Decoding rejects a colors array longer than 65536 entries or a states array
                    // longer than 4096 bytes. The encoder checks neither limit.
                    int[] colors = buf.readVarIntArray(65536);
                    byte[] states = buf.readByteArray(4096);
                    int n = buf.readVarInt();
                    List<String> owners = new java.util.ArrayList<>(n);
                    // Owner names are capped at 64 characters on read. Trusted and candidate names
                    // go through readNames, which caps them at 32.
                    for (int i = 0; i < n; i++) owners.add(buf.readUtf(64));
                    return new Map(cx, cz, radius, colors, states, owners, buf.readVarInt(), buf.readVarInt(),
                            buf.readDouble(), buf.readDouble(), readNames(buf), readNames(buf),
                            ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf));
                });

        /**
         * Number of chunks from centerX - radius to centerX + radius inclusive; for example,
         * radius 2 gives 5.
         */
        public int side() { return radius * 2 + 1; }

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Writes the list size, then each name. readNames reverses this and rejects names longer than
     * 32 characters.
     */
    static void writeNames(RegistryFriendlyByteBuf buf, List<String> names) {
        buf.writeVarInt(names.size());
        names.forEach(buf::writeUtf);
    }

    static List<String> readNames(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; i++) names.add(buf.readUtf(32));
        return names;
    }

    /**
     * Act sends these constants by ordinal through writeEnum, so reordering them changes what
     * existing ordinals mean on the wire.
     */
    public enum Action { REFRESH, CLAIM, RELEASE, TRUST, UNTRUST }

    /** Client → server: a claim action on a chunk or a player name. */
    public record Act(Action action, int chunkX, int chunkZ, String name) implements CustomPacketPayload {
        public static final Type<Act> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "claim_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Act> STREAM_CODEC =
                StreamCodec.of((buf, a) -> {
                    // name is written unconditionally, even for chunk actions, so it must be
                    // non-null. The decoder caps it at 32 characters.
                    buf.writeEnum(a.action); buf.writeVarInt(a.chunkX); buf.writeVarInt(a.chunkZ);
                    buf.writeUtf(a.name);
                }, buf -> new Act(buf.readEnum(Action.class), buf.readVarInt(), buf.readVarInt(), buf.readUtf(32)));

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
