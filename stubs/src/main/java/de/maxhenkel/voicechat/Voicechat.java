// Stand-in for the Simple Voice Chat mod (its server side): loads the plugins, hands each microphone packet to them, and
// unless one cancels it plays the packet to every other connected player; a locational packet is heard by whom it is sent to.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;

public final class Voicechat {
    private static final List<Consumer<MicrophonePacketEvent>> LISTENERS = new ArrayList<>();

    private Voicechat() {}

    /** Enters the mod on the mod list and lets each plugin among the classes register its listeners. */
    @SuppressWarnings("unchecked")
    public static void load(List<Class<?>> classes) {
        new ModContainer("voicechat", null);
        EventRegistration registration = new EventRegistration() {
            @Override
            public <T extends de.maxhenkel.voicechat.api.events.Event> void registerEvent(Class<T> type, Consumer<T> listener) {
                // Only microphone packet listeners are kept; the mod also dispatches other event
                // types, whose listeners this stub drops.
                if (type == MicrophonePacketEvent.class) LISTENERS.add((Consumer<MicrophonePacketEvent>) listener);
            }
        };
        for (Class<?> c : classes) {
            if (!c.isAnnotationPresent(ForgeVoicechatPlugin.class)) continue;
            try {
                ((VoicechatPlugin) c.getConstructor().newInstance()).registerEvents(registration);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not load voice chat plugin " + c.getName(), e);
            }
        }
    }

    /** One microphone packet of the speaker; returns the names of the players who hear it. */
    public static List<String> speak(ServerPlayer speaker, boolean whisper) {
        List<String> heard = new ArrayList<>();
        boolean[] cancelled = {false};
        VoicechatServerApi api = new VoicechatServerApi() {
            @Override
            public VoicechatConnection getConnectionOf(UUID id) {
                ServerPlayer player = speaker.server.getPlayerList().getPlayer(id);
                return player == null ? null : connection(player);
            }

            @Override
            public void sendLocationalSoundPacketTo(VoicechatConnection to, LocationalSoundPacket packet) {
                heard.add(((ServerPlayer) to.getPlayer().getPlayer()).getScoreboardName());
            }
        };
        MicrophonePacket packet = new MicrophonePacket() {
            @Override
            public boolean isWhispering() {
                return whisper;
            }

            @Override
            public LocationalSoundPacket.Builder<?> locationalSoundPacketBuilder() {
                return new Builder();
            }
        };
        MicrophonePacketEvent event = new MicrophonePacketEvent() {
            @Override
            public MicrophonePacket getPacket() {
                return packet;
            }

            @Override
            public VoicechatConnection getSenderConnection() {
                return connection(speaker);
            }

            @Override
            public VoicechatServerApi getVoicechat() {
                return api;
            }

            @Override
            public boolean cancel() {
                cancelled[0] = true;
                return true;
            }
        };
        LISTENERS.forEach(listener -> listener.accept(event));
        if (!cancelled[0]) {
            // The mod plays an uncancelled packet only to players within voice range, shorter when
            // whispering; this stub gives it to every other online player.
            for (ServerPlayer other : speaker.server.getPlayerList().getPlayers()) {
                if (other != speaker) heard.add(other.getScoreboardName());
            }
        }
        return heard;
    }

    /** A connected, enabled voice client outside any group. */
    private static VoicechatConnection connection(ServerPlayer player) {
        de.maxhenkel.voicechat.api.ServerPlayer voicePlayer = new de.maxhenkel.voicechat.api.ServerPlayer() {
            @Override
            public Object getPlayer() {
                return player;
            }

            @Override
            public Position getPosition() {
                return new Position() {};
            }
        };
        // Every connection here is connected, enabled and outside any group, and its position
        // carries no coordinates, unlike the mod's real player state.
        return new VoicechatConnection() {
            @Override
            public boolean isInGroup() {
                return false;
            }

            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public boolean isDisabled() {
                return false;
            }

            @Override
            public de.maxhenkel.voicechat.api.ServerPlayer getPlayer() {
                return voicePlayer;
            }
        };
    }

    /**
     * Position and distance are ignored, and the built packet carries no audio.
     */
    private static final class Builder implements LocationalSoundPacket.Builder<Builder> {
        @Override
        public Builder position(Position position) {
            return this;
        }

        @Override
        public Builder distance(float distance) {
            return this;
        }

        @Override
        public LocationalSoundPacket build() {
            return new LocationalSoundPacket() {};
        }
    }
}
