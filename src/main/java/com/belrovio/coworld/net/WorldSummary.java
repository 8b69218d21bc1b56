/*
 * A compact row for the world list: identity, generator, player count, owner name, parameter
 * count, game type, difficulty, creation time, mode and access bits. The codec writes and reads
 * the fields in declaration order. The access field packs independent rights into the bit flags
 * declared here.
 */
package com.belrovio.coworld.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Displayable summary of a world: everything the menu needs.
 */
public record WorldSummary(String id, String displayName,
                           String generator, int players, String owner,
                           int activeParams,
                           int gameType, int difficulty, long createdAt,
                           String mode, int access) {
    /** Flags of the {@link #access} rights to the world. */
    public static final int LOCKED = 1;
    /**
     * Each flag is a separate power of two, so flags combine with OR. E.g.
     * LOCKED|WHITELIST|CAN_ENTER = 13.
     */
    public static final int HIDDEN = 2;
    public static final int WHITELIST = 4;
    public static final int CAN_ENTER = 8;

    public static final StreamCodec<RegistryFriendlyByteBuf, WorldSummary> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                buf.writeUtf(s.id);
                buf.writeUtf(s.displayName);
                buf.writeUtf(s.generator);
                buf.writeVarInt(s.players);
                buf.writeUtf(s.owner);
                buf.writeVarInt(s.activeParams);
                buf.writeVarInt(s.gameType);
                buf.writeVarInt(s.difficulty);
                buf.writeLong(s.createdAt);
                buf.writeUtf(s.mode);
                buf.writeVarInt(s.access);
            },
            buf -> new WorldSummary(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt(),
                    buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readLong(), buf.readUtf(), buf.readVarInt()));

    /**
     * True when any bit of flag is set in access. E.g. with access 13, has(HIDDEN) is false and
     * has(LOCKED) is true.
     */
    public boolean has(int flag) {
        return (access & flag) != 0;
    }

    /**
     * The hub is recognised only by its reserved id "hub".
     */
    public boolean isHub() {
        return "hub".equals(id);
    }
}
