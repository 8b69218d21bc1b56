package com.belrovio.coworld.game;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.net.GameActionPayload;
import com.belrovio.coworld.net.GameHudPayload;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.belrovio.coworld.world.WorldTravel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The game layer's front door: controller registry, server tick, HUD/menu push, and the event glue
 * that lets {@link GameController}s own their rules without subscribing to events themselves.
 */
@EventBusSubscriber(modid = "coworld")
public final class Games {
    /** Live controllers of this session: world id → its single mode worker. */
    private static final Map<String, GameController> CONTROLLERS = new HashMap<>();
    /** Players with the menu panel open. */
    private static final Set<UUID> MENU_OPEN = new HashSet<>();
    /** Players with a HUD currently rendered client-side -- remembered so it can be hidden. */
    private static final Set<UUID> HUD_SHOWN = new HashSet<>();
    /** Server ticks counted while games are live. */
    private static int ticks;

    private Games() {
    }

    /** The definition's {@code "mode"} as a kind. */
    public static GameKind kindOf(WorldGroup group) {
        return GameKind.byId(group.definition().mode());
    }

    /** Creates and starts the world's controller, if its mode has one. */
    public static void attach(WorldGroup group) {
        GameKind kind = kindOf(group);
        // A null return means the mode has no game. Such worlds never enter CONTROLLERS, so every
        // handler below treats them as plain worlds.
        GameController controller = kind.create(group);
        if (controller == null) {
            return; // no game for this mode
        }
        CONTROLLERS.put(group.id(), controller);
        // onCreate runs once per world; the flag is kept in the world's level data.
        if (!group.levelData().custom().getBoolean("GameReady")) {
            controller.onCreate();
            group.levelData().custom().putBoolean("GameReady", true);
        }
        controller.onLoad();
    }

    /** Stops and drops the world's controller; a failing onUnload is logged. */
    public static void detach(WorldGroup group) {
        // The controller is removed before onUnload, so even when onUnload throws it gets no
        // further ticks or events.
        GameController controller = CONTROLLERS.remove(group.id());
        if (controller != null) {
            try {
                controller.onUnload();
            } catch (RuntimeException e) {
                CoWorld.LOGGER.error("Game of {} failed to stop", group.id(), e);
            }
        }
    }

    /** The level's world controller, or null for plain worlds / unattached ids. */
    @Nullable
    public static GameController of(@Nullable Level level) {
        // A null level or a level that is not a CoWorldLevel both give null.
        return level instanceof CoWorldLevel co ? CONTROLLERS.get(co.worldId()) : null;
    }

    /** The live controller of a game world id, or null. */
    @Nullable
    public static GameController of(String worldId) {
        return CONTROLLERS.get(worldId);
    }

    /** Whether this player's combat uses the pre-1.9 formula (false where no game applies). */
    public static boolean oldCombat(ServerPlayer player) {
        GameController game = of(player.level());
        return game != null && game.oldCombat(player);
    }

    /** Opens the player's world menu panel; refused where the world has no game worker. */
    public static void openMenu(ServerPlayer player) {
        GameController game = of(player.level());
        if (game == null) {
            Chat.error(player, Component.translatable("coworld.game.none"));
            return;
        }
        // Tracked so that refreshMenu and the once-a-second push keep resending the panel until
        // CLOSE arrives or the player changes world.
        MENU_OPEN.add(player.getUUID());
        PacketDistributor.sendToPlayer(player, game.menu(player));
    }

    public static void refreshMenu(ServerPlayer player) {
        GameController game = of(player.level());
        if (game != null && MENU_OPEN.contains(player.getUUID())) {
            PacketDistributor.sendToPlayer(player, game.menu(player));
        }
    }

    public static void handle(ServerPlayer player, GameActionPayload action) {
        switch (action.action()) {
            case OPEN -> openMenu(player);
            // Only stops the resends; nothing is sent to the client.
            case CLOSE -> MENU_OPEN.remove(player.getUUID());
            case HUB -> toHub(player);
            default -> {
                GameController game = of(player.level());
                if (game != null) {
                    game.action(player, action);
                    // The menu is resent right after the action so the open panel shows its effect
                    // without waiting for the next second.
                    refreshMenu(player);
                }
            }
        }
    }

    /** Back to the hub, wherever the player is. */
    public static void toHub(ServerPlayer player) {
        MENU_OPEN.remove(player.getUUID());
        WorldTravel.sendTo(player, "hub");
    }

    // ---- Server tick: the heartbeat of every world -------------------------------------------

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        if (CONTROLLERS.isEmpty()) {
            return; // no live games
        }
        // The counter only advances while at least one game is live, and every 20th counted tick
        // (one second at the normal tick rate) also runs second(), HUD and menu pushes.
        ticks++;
        boolean second = ticks % 20 == 0;
        // Copy: controllers may be attached or detached while the games tick.
        for (GameController controller : List.copyOf(CONTROLLERS.values())) {
            // The timing covers tick, second() and the packet sends. Errors are caught per
            // controller, so one failing game never stops the others from ticking.
            long start = System.nanoTime();
            try {
                controller.tick();
                if (second) {
                    controller.second();
                    for (ServerPlayer player : controller.players()) {
                        GameHudPayload hud = controller.hud(player);
                        if (hud != null) {
                            PacketDistributor.sendToPlayer(player, hud);
                            HUD_SHOWN.add(player.getUUID());
                        }
                        if (MENU_OPEN.contains(player.getUUID())) {
                            PacketDistributor.sendToPlayer(player, controller.menu(player));
                        }
                    }
                }
            } catch (RuntimeException e) {
                CoWorld.LOGGER.error("Game of world {} failed", controller.group().id(), e);
            }
            // Example: 300,000,000 ns becomes 300 ms, which is over 250 and logs a warning. A tick
            // that threw is still timed.
            long elapsed = (System.nanoTime() - start) / 1_000_000L;
            if (elapsed > 250) { // report slow game ticks
                CoWorld.LOGGER.warn("Game of world {} took {} ms in one tick",
                        controller.group().id(), elapsed);
            }
        }
    }

    @SubscribeEvent
    static void onStopped(ServerStoppedEvent event) {
        // Worker levels unload with the server; their controllers must not outlive them.
        CONTROLLERS.clear();
        MENU_OPEN.clear();
        HUD_SHOWN.clear();
    }

    /** Hides a player's HUD if they had one. */
    private static void hideHud(ServerPlayer player) {
        // HIDDEN is only sent to players recorded as having a HUD.
        if (HUD_SHOWN.remove(player.getUUID())) {
            PacketDistributor.sendToPlayer(player, GameHudPayload.HIDDEN);
        }
    }

    // ---- Worlds: entering and leaving game worlds ----------------------------------------------

    @SubscribeEvent
    static void onChangeWorld(PlayerChangeWorldEvent event) {
        ServerPlayer player = event.getEntity();
        // The old world's onLeave always runs before the new world's onEnter. Leaving for a
        // non-game world drops the game team and hides the HUD; a game world handles those itself.
        MENU_OPEN.remove(player.getUUID());
        GameController from = CONTROLLERS.get(event.from());
        if (from != null) {
            from.onLeave(player);
        }
        GameController to = CONTROLLERS.get(event.to());
        if (to != null) {
            to.onEnter(player, event.isFirstVisit());
        } else {
            GamePlayers.leaveTeam(player);
            hideHud(player);
        }
    }

    @SubscribeEvent
    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GameController game = of(player.level());
            if (game != null) {
                // A login always counts as a repeat visit.
                game.onEnter(player, false);
            } else {
                GamePlayers.leaveTeam(player); // drop a stale game team outside game worlds
            }
        }
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MENU_OPEN.remove(player.getUUID());
            HUD_SHOWN.remove(player.getUUID()); // client HUDs die with the connection
            GameController game = of(player.level());
            if (game != null) {
                game.onLeave(player);
            }
        }
    }

    // ---- Damage: the one server-authoritative combat switch ----------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // HIGH priority lets the game refuse the hit before normal-priority listeners see it; a
        // cancelled hit deals no damage at all.
        if (event.getEntity() instanceof ServerPlayer player) {
            GameController game = of(player.level());
            if (game != null && !game.canHurt(player, event.getSource())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    static void onDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GameController game = of(player.level());
            if (game != null && game.harmless(player)) {
                // Unlike canHurt, the hit still goes through here; only the health loss is set to
                // zero.
                event.setNewDamage(0);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onDeath(LivingDeathEvent event) {
        GameController game = of(event.getEntity().level());
        if (game == null) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            // Cancelling alone would leave the player at zero health, so health is restored right
            // after.
            if (game.onLethal(player, event.getSource())) {
                event.setCanceled(true); // survive the fatal hit
                // Revive at full health.
                player.setHealth(player.getMaxHealth());
            }
        } else {
            // The game only observes non-player deaths; they cannot be cancelled here.
            game.onEntityDeath(event.getEntity(), event.getSource());
        }
    }

    // ---- World <-> world travel blockers -----------------------------------------------------

    @SubscribeEvent
    static void onTravel(EntityTravelToDimensionEvent event) {
        GameController game = of(event.getEntity().level());
        // Blocks travel only into a "coworld" dimension whose first path segment is the current
        // world id. For example, "coworld:arena1/nether" from world "arena1" is blocked, while
        // travel to other worlds passes.
        if (game != null && !game.allowsPortals()
                && CoWorldManager.worldIdOf(event.getEntity().level())
                        .equals(event.getDimension().location().getPath().split("/")[0])
                && event.getDimension().location().getNamespace().equals("coworld")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onEntityJoin(EntityJoinLevelEvent event) {
        GameController game = of(event.getLevel());
        if (game != null && !game.allowsEntity(event.getEntity())) {
            // A refused entity is never added to the level.
            event.setCanceled(true);
        }
    }

    // ---- Respawn: the mode owns the spot (a valid respawn block stays) -------------------------

    @SubscribeEvent(priority = EventPriority.LOW)
    static void onRespawnPosition(PlayerRespawnPositionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The game is looked up by the level the player will respawn in, not the level they died
        // in.
        GameController game = of(event.getDimensionTransition().newLevel());
        if (game == null) {
            return;
        }
        // A set respawn position with its block intact wins; otherwise the mode picks the spot.
        if (player.getRespawnPosition() != null && !event.getDimensionTransition().missingRespawnBlock()) {
            return;
        }
        Vec3 point = game.respawnPoint(player);
        if (point != null) {
            DimensionTransition base = event.getDimensionTransition();
            // The mode's spot uses zero velocity and zero rotation, and keeps the missing-block
            // flag and post-transition callback.
            event.setDimensionTransition(new DimensionTransition(game.level(), point, Vec3.ZERO,
                    0, 0, base.missingRespawnBlock(), base.postDimensionTransition()));
        }
    }

    // ---- Blocks --------------------------------------------------------------------------------

    @SubscribeEvent
    static void onBreak(BlockEvent.BreakEvent event) {
        // onBroken runs only for breaks the game allowed, while the break event is still in
        // progress.
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.isCreative()) {
            return; // creative players are not restricted
        }
        GameController game = of(player.level());
        if (game == null) {
            return;
        }
        if (!game.canBreak(player, event.getPos(), event.getState())) {
            event.setCanceled(true);
        } else {
            game.onBroken(player, event.getPos(), event.getState());
        }
    }

    @SubscribeEvent
    static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative()) {
            return;
        }
        GameController game = of(player.level());
        if (game == null) {
            return;
        }
        if (!game.canPlace(player, event.getPos(), event.getPlacedBlock())) {
            event.setCanceled(true);
        } else {
            game.onPlaced(player, event.getPos(), event.getPlacedBlock());
        }
    }

    @SubscribeEvent
    static void onExplosion(ExplosionEvent.Detonate event) {
        GameController game = of(event.getLevel());
        if (game != null) {
            // Blocks removed from the list survive the explosion; entities in range are not
            // affected by this filter.
            event.getAffectedBlocks().removeIf(pos ->
                    !game.canExplode(pos, event.getLevel().getBlockState(pos)));
        }
    }

    // ---- Items in the world ---------------------------------------------------------------------

    @SubscribeEvent
    static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        GameController game = of(player.level());
        if (game == null) {
            return;
        }
        // Our marked items must never place a real block -- they are UI.
        String lobbyAction = LobbyItems.actionOf(event.getItemStack());
        // Checked before canUseBlock, so lobby items work even where block use is refused.
        if (lobbyAction != null) {
            event.setCanceled(true);
            game.onLobbyItem(player, lobbyAction, event.getItemStack());
            return;
        }
        BlockState state = player.level().getBlockState(event.getPos());
        // creative players are not restricted
        if (!player.isCreative() && !game.canUseBlock(player, event.getPos(), state)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        // No creative check here, so lobby items also work for creative players when used in the
        // air.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        String action = LobbyItems.actionOf(event.getItemStack());
        GameController game = of(player.level());
        if (action != null && game != null) {
            event.setCanceled(true);
            game.onLobbyItem(player, action, event.getItemStack());
        }
    }

    @SubscribeEvent
    static void onToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().getItem();
        Player player = event.getPlayer();
        // Only in game worlds: the toss is cancelled and the stack is put back into the inventory.
        if (LobbyItems.actionOf(stack) != null && of(player.level()) != null) {
            event.setCanceled(true);
            player.getInventory().add(stack); // give the lobby item back
        }
    }
}
