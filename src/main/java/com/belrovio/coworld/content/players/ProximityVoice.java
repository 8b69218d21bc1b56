package com.belrovio.coworld.content.players;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;

import net.minecraft.server.level.ServerPlayer;

/**
 * Proximity voice for speakers outside any voice chat group in a CoWorld
 * dimension: the default broadcast of each microphone packet is cancelled and
 * replaced by a locational packet sent to nearby players in the same level.
 */
@ForgeVoicechatPlugin
public final class ProximityVoice implements VoicechatPlugin {

	@Override
	public String getPluginId() {
		return "coworld";
	}

	@Override
	public void registerEvents(EventRegistration registration) {
		registration.registerEvent(MicrophonePacketEvent.class, ProximityVoice::onMicrophone);
	}

	private static void onMicrophone(MicrophonePacketEvent event) {
		VoicechatConnection sender = event.getSenderConnection();
		// Speakers in a group, and senders that are not server players, keep the default handling.
		if (sender == null || sender.isInGroup() || !(sender.getPlayer().getPlayer() instanceof ServerPlayer player)) {
			return;
		}
		WorldGroup world = CoWorldManager.groupOf(player.level());
		if (world == null) {
			// Outside CoWorld dimensions the default behaviour is left alone.
			return;
		}
		// Replace the default broadcast; with proximity voice off, the
		// speaker is not heard at all.
		event.cancel();
		if (!world.params().isActive(Parameters.PROXIMITY_VOICE)) {
			return;
		}
		// Whispering quarters the range. For example, a value of 32 gives 8 blocks.
		float range = world.params().value(Parameters.PROXIMITY_VOICE)
			* (event.getPacket().isWhispering() ? 0.25f : 1.0f);
		VoicechatServerApi api = event.getVoicechat();
		LocationalSoundPacket locational = event.getPacket()
			.locationalSoundPacketBuilder()
			.position(sender.getPlayer().getPosition())
			.distance(range)
			.build();
		// Only listeners in the same level and within range.
		for (ServerPlayer listener : player.serverLevel().players()) {
			// Squared distances are compared, with the range widened to double before multiplying.
			// The speaker never receives their own voice.
			if (listener == player || listener.distanceToSqr(player) > (double) range * range) {
				continue;
			}
			VoicechatConnection listenerConnection = api.getConnectionOf(listener.getUUID());
			// Listeners without a connected, enabled voice client are skipped.
			if (listenerConnection != null && listenerConnection.isConnected() && !listenerConnection.isDisabled()) {
				api.sendLocationalSoundPacketTo(listenerConnection, locational);
			}
		}
	}
}
