/*
 * Snapshots the progress menu as three sections, each an on/off flag paired with a list, followed
 * by a wallet balance. Quest, Skill and Achievement entries use composite codecs. The top-level
 * codec is written by hand, so its reader must consume fields exactly as the writer emits them.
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

/** Snapshot for the Progress menu (quests/skills/achievements). */
public record ProgressPayload(
        boolean questsOn, List<Quest> quests,
        boolean skillsOn, List<Skill> skills,
        boolean achievementsOn, List<Achievement> achievements,
        long balance
) implements CustomPacketPayload {

    /**
     * Text uses the regular ComponentSerialization codec, unlike the trusted variant used by the
     * HUD and menu payloads.
     */
    public record Quest(Component text, int have, int need, int coins, boolean done) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Quest> STREAM_CODEC = StreamCodec.composite(
                ComponentSerialization.STREAM_CODEC, Quest::text, ByteBufCodecs.VAR_INT, Quest::have,
                ByteBufCodecs.VAR_INT, Quest::need, ByteBufCodecs.VAR_INT, Quest::coins,
                ByteBufCodecs.BOOL, Quest::done, Quest::new);
    }

    /**
     * Level, progress and toNext are VarInts, one byte each for values up to 127.
     */
    public record Skill(String key, int level, int progress, int toNext) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Skill> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Skill::key, ByteBufCodecs.VAR_INT, Skill::level,
                ByteBufCodecs.VAR_INT, Skill::progress, ByteBufCodecs.VAR_INT, Skill::toNext, Skill::new);
    }

    /**
     * Both id and icon are plain strings bounded only by STRING_UTF8's default length.
     */
    public record Achievement(String id, String icon, boolean hard, boolean unlocked) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Achievement> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Achievement::id, ByteBufCodecs.STRING_UTF8, Achievement::icon,
                ByteBufCodecs.BOOL, Achievement::hard, ByteBufCodecs.BOOL, Achievement::unlocked,
                Achievement::new);
    }

    public static final Type<ProgressPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "progress"));

    /**
     * ByteBufCodecs.list() with no argument sets no cap of its own, unlike the capped lists in the
     * other menu payloads. These lists are bounded only by the overall packet size.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgressPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Each flag precedes its list, and the list is written even when the flag is
                // false. An empty list then costs one byte for its zero count.
                buf.writeBoolean(p.questsOn);
                Quest.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.quests);
                buf.writeBoolean(p.skillsOn);
                Skill.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.skills);
                buf.writeBoolean(p.achievementsOn);
                Achievement.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.achievements);
                // Balance uses VarLong, as EconomyPayload does, so a negative balance takes ten
                // bytes.
                buf.writeVarLong(p.balance);
            },
            buf -> new ProgressPayload(
                    buf.readBoolean(), Quest.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                    buf.readBoolean(), Skill.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                    buf.readBoolean(), Achievement.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                    buf.readVarLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
