package com.belrovio.coworld.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Teams screen payloads: the screen's state and the screen's actions. */
public final class TeamPayloads {

    private TeamPayloads() {
    }

    /** A team as listed: its name, chat color, leader and roster. */
    public record TeamInfo(String name, String color, String leader, List<String> members) {
        /**
         * Field order here is the wire format and must match read: name, color, leader, member
         * count, then each member name.
         */
        static void write(RegistryFriendlyByteBuf buf, TeamInfo team) {
            buf.writeUtf(team.name);
            buf.writeUtf(team.color);
            buf.writeUtf(team.leader);
            buf.writeVarInt(team.members.size());
            team.members.forEach(buf::writeUtf);
        }

        /**
         * Every string is read with a 32-character limit, so a name, color or leader longer than
         * that makes the whole packet fail to decode. A negative member count makes the ArrayList
         * constructor throw.
         */
        static TeamInfo read(RegistryFriendlyByteBuf buf) {
            String name = buf.readUtf(32);
            String color = buf.readUtf(32);
            String leader = buf.readUtf(32);
            int count = buf.readVarInt();
            List<String> members = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                members.add(buf.readUtf(32));
            }
            return new TeamInfo(name, color, leader, members);
        }
    }

    /**
     * Everything the teams screen needs in one push.
     *
     * @param maxSize      the cap a team can grow to
     * @param mine         your team's name
     * @param teams        all teams
     * @param candidates   players offered by the nick picker
     * @param chat         whether to draw the chat panel
     * @param notice       an action result
     */
    public record Screen(int maxSize, String mine, List<TeamInfo> teams,
                         String invitedTo, List<String> candidates, boolean chat, Component notice)
            implements CustomPacketPayload {
        public static final Type<Screen> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "teams_screen"));

        /**
         * Wire order is maxSize, mine, teams, invitedTo, candidates, chat, notice, and the decoder
         * below must read in exactly this order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Screen> STREAM_CODEC = StreamCodec.of(
                (buf, s) -> {
                    buf.writeVarInt(s.maxSize);
                    buf.writeUtf(s.mine);
                    buf.writeVarInt(s.teams.size());
                    s.teams.forEach(team -> TeamInfo.write(buf, team));
                    buf.writeUtf(s.invitedTo);
                    buf.writeVarInt(s.candidates.size());
                    s.candidates.forEach(buf::writeUtf);
                    buf.writeBoolean(s.chat);
                    ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, s.notice);
                },
                buf -> {
                    int maxSize = buf.readVarInt();
                    String mine = buf.readUtf(32);
                    int teamCount = buf.readVarInt();
                    List<TeamInfo> teams = new ArrayList<>(teamCount);
                    for (int i = 0; i < teamCount; i++) {
                        teams.add(TeamInfo.read(buf));
                    }
                    String invitedTo = buf.readUtf(32);
                    int nameCount = buf.readVarInt();
                    List<String> candidates = new ArrayList<>(nameCount);
                    for (int i = 0; i < nameCount; i++) {
                        candidates.add(buf.readUtf(32));
                    }
                    // Java evaluates arguments left to right, so chat is read before notice,
                    // matching the write order. Swapping these two arguments would misread the
                    // buffer.
                    return new Screen(maxSize, mine, teams, invitedTo, candidates,
                            buf.readBoolean(),
                            ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf));
                });

        /** Your own team, or null when none matches. */
        public TeamInfo myTeam() {
            // Matches by exact, case-sensitive name and returns the first match if two teams share
            // a name.
            return teams.stream().filter(team -> team.name().equals(mine)).findFirst().orElse(null);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sent as its ordinal by writeEnum, so client and server must share the same constant order.
     * Reordering or inserting constants changes what a request means.
     */
    public enum Action {
        /** No change — re-push the screen. */
        REFRESH,
        /** Create a team named {@code argument} in chat {@code color}. */
        CREATE,
        /** Invite player {@code argument}. */
        INVITE,
        /** Join team {@code argument}. */
        JOIN,
        /** Leave the current team. */
        LEAVE,
        /** Kick member {@code argument} from your team. */
        KICK
    }

    /** A team-screen request. */
    public record Act(Action action, String argument, String color) implements CustomPacketPayload {
        public static final Type<Act> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "teams_action"));

        /**
         * argument and color are each read with a 32-character limit, so longer strings fail to
         * decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Act> STREAM_CODEC = StreamCodec.of(
                (buf, act) -> {
                    buf.writeEnum(act.action);
                    buf.writeUtf(act.argument);
                    buf.writeUtf(act.color);
                },
                buf -> new Act(buf.readEnum(Action.class), buf.readUtf(32), buf.readUtf(32)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
