/*
 * Registers every custom payload the mod sends or receives, pairing each TYPE and STREAM_CODEC
 * with a handler when NeoForge fires RegisterPayloadHandlersEvent. Client-bound payloads go to a
 * matching ClientNet method. Server-bound payloads go, together with the sending ServerPlayer, to
 * the service for their feature: trade, games, teams, claims, world access, forge or world menu.
 * Every handler wraps its work in context.enqueueWork, so it runs on the main thread of its side
 * rather than on the network thread. WorldSettingsPayload is the one type registered for both
 * directions.
 */
package com.belrovio.coworld.net;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.content.economy.Trade;
import com.belrovio.coworld.content.forge.ForgeAbilities;
import com.belrovio.coworld.content.forge.ForgeService;
import com.belrovio.coworld.content.players.Claims;
import com.belrovio.coworld.content.players.Teams;
import com.belrovio.coworld.game.Games;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "coworld")
public final class CoWorldNet {

    private CoWorldNet() {}

    @SubscribeEvent
    static void register(RegisterPayloadHandlersEvent event) {
        // Both sides compare this version string, and NeoForge treats a client and server whose
        // strings differ as incompatible for these payloads.
        PayloadRegistrar registrar = event.registrar("1");

        // Each client-bound handler has the same shape: decode with the codec, then queue the
        // ClientNet call on the client main thread, where client state is read and changed.
        registrar.playToClient(WorldStatePayload.TYPE, WorldStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleWorldState(payload)));

        registrar.playToClient(WorldListPayload.TYPE, WorldListPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleWorldList(payload)));

        registrar.playToClient(WorldAmbiencePayload.TYPE, WorldAmbiencePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleAmbience(payload)));

        registrar.playToClient(TemperaturePayload.TYPE, TemperaturePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleTemperature(payload)));

        registrar.playToClient(WaypointsPayload.TYPE, WaypointsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleWaypoints(payload)));

        registrar.playToClient(EconomyPayload.TYPE, EconomyPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleEconomy(payload)));

        registrar.playToClient(ToastPayload.TYPE, ToastPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleToast(payload)));

        registrar.playToClient(
                TradePayloads.Data.TYPE,
                TradePayloads.Data.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleTrade(payload)));

        registrar.playToClient(ProgressPayload.TYPE, ProgressPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleProgress(payload)));

        // Each server-bound handler checks that context.player() is a ServerPlayer before calling
        // its service. The check narrows the type for the call, and the payload is dropped when no
        // server player is attached.
        registrar.playToServer(
                TradePayloads.Action.TYPE,
                TradePayloads.Action.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) Trade.handle(player, payload);
                }));

        registrar.playToClient(GameHudPayload.TYPE, GameHudPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleGameHud(payload)));

        registrar.playToClient(GameMenuPayload.TYPE, GameMenuPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleGameMenu(payload)));

        registrar.playToServer(GameActionPayload.TYPE, GameActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) Games.handle(player, payload);
                }));

        registrar.playToClient(TeamPayloads.Screen.TYPE, TeamPayloads.Screen.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleTeams(payload)));
        registrar.playToServer(TeamPayloads.Act.TYPE, TeamPayloads.Act.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) Teams.handle(player, payload);
                }));

        // The claim screen pairs the client-bound Map with the server-bound Act, which
        // Claims.handle processes for the sending player.
        registrar.playToClient(ClaimPayloads.Map.TYPE, ClaimPayloads.Map.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleClaimMap(payload)));
        registrar.playToServer(ClaimPayloads.Act.TYPE, ClaimPayloads.Act.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) Claims.handle(player, payload);
                }));

        registrar.playToClient(WorldAccessPayload.TYPE, WorldAccessPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleWorldAccess(payload)));
        registrar.playToServer(WorldAccessActionPayload.TYPE, WorldAccessActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) WorldAccessService.handle(player, payload);
                }));

        registrar.playToClient(ForgePayloads.Open.TYPE, ForgePayloads.Open.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleForgeOpen(payload)));
        registrar.playToClient(ForgePayloads.Start.TYPE, ForgePayloads.Start.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleForgeStart(payload)));
        registrar.playToClient(ForgePayloads.Result.TYPE, ForgePayloads.Result.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleForgeResult(payload)));
        registrar.playToServer(ForgePayloads.Action.TYPE, ForgePayloads.Action.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) ForgeService.handle(player, payload);
                }));
        // Only the sending player reaches ForgeAbilities.doubleJump; the handler ignores the
        // payload's own contents.
        registrar.playToServer(ForgePayloads.DoubleJump.TYPE, ForgePayloads.DoubleJump.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) ForgeAbilities.doubleJump(player);
                }));

        // ClientNet.handleActionResult receives the success flag, message and closeMenu flag
        // together.
        registrar.playToClient(ActionResultPayload.TYPE, ActionResultPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNet.handleActionResult(payload)));

        // Because of playBidirectional, one codec serves both directions. It must encode whatever
        // the server sends to the client and whatever edit the client sends back.
        registrar.playBidirectional(WorldSettingsPayload.TYPE, WorldSettingsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // One payload, two directions: on the server it is an edit,
                    // on the client it is handed to the client handler.
                    if (context.player() instanceof ServerPlayer player) WorldMenuService.update(player, payload);
                    else ClientNet.handleWorldSettings(payload);
                }));
        // MenuActionPayload and CreateWorldPayload both reach WorldMenuService, but through
        // different entry points, handle and create.
        registrar.playToServer(MenuActionPayload.TYPE, MenuActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) WorldMenuService.handle(player, payload);
                }));
        registrar.playToServer(CreateWorldPayload.TYPE, CreateWorldPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) WorldMenuService.create(player, payload);
                }));

    }
}
