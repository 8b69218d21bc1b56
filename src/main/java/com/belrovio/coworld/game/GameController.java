package com.belrovio.coworld.game;

import com.belrovio.coworld.net.GameActionPayload;
import com.belrovio.coworld.net.GameHudPayload;
import com.belrovio.coworld.net.GameMenuPayload;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The controller of one running game mode inside a world group. */
public abstract class GameController {
    protected final WorldGroup group;
    protected final GameKind kind;

    /**
     * The kind is kept so that option() and menu() can read the mode's declared options and name.
     */
    protected GameController(WorldGroup group, GameKind kind) {
        this.group = group;
        this.kind = kind;
    }

    public WorldGroup group() { return group; }

    public GameKind kind() { return kind; }

    /**
     * This is always the group's overworld, even when the game's players are spread over its other
     * levels.
     */
    public CoWorldLevel level() { return group.overworld(); }

    /** The configured value of one of this mode's choices. */
    public int option(String key) {
        // Options come from the group definition. A declared key that was never saved takes the
        // mode's default.
        CompoundTag options = group.definition().modeOptions();
        for (GameKind.ModeOption option : kind.options()) {
            if (option.key().equals(key)) {
                return options.contains(key) ? options.getInt(key) : option.defaultValue();
            }
        }
        // A key the mode does not declare is read raw, which gives 0 when it is absent.
        return options.getInt(key);
    }

    /** Mode-specific persistent state, stored inside the group's level data. */
    protected CompoundTag state() {
        CompoundTag custom = group.levelData().custom();
        // The compound is created on first use, so callers always get one, and writes to it land
        // in the level data.
        if (!custom.contains("Game")) custom.put("Game", new CompoundTag());
        return custom.getCompound("Game");
    }

    public List<ServerPlayer> players() {
        // A fresh list is built from every level of the group on each call.
        List<ServerPlayer> list = new ArrayList<>();
        for (CoWorldLevel level : group.levels()) list.addAll(level.players());
        return list;
    }

    public void forPlayers(Consumer<ServerPlayer> action) {
        // The loop runs over that copy, so an action that moves a player between levels does not
        // disturb it.
        players().forEach(action);
    }

    // Lifecycle: the group hosting this game is being created / loaded / unloaded.
    public void onCreate() {}

    public void onLoad() {}

    public void onUnload() {}

    // Per-tick and per-second callbacks.
    public void tick() {}

    public void second() {}

    /** Fired when a player enters one of the group's levels. */
    public void onEnter(ServerPlayer player, boolean firstVisit) {}

    /** Fired when a player leaves one of the group's levels. */
    public void onLeave(ServerPlayer player) {}

    /** Fatal damage is about to kill the player: return true to handle it here. */
    public boolean onLethal(ServerPlayer player, DamageSource source) { return false; }

    /** Whether the target may be hurt by the given source in this game. */
    public boolean canHurt(ServerPlayer target, DamageSource source) { return true; }

    /** Soft invulnerability for this game. */
    public boolean harmless(ServerPlayer target) { return false; }

    /** Whether this player uses old-style combat. */
    public boolean oldCombat(ServerPlayer player) { return false; }

    public void onEntityDeath(LivingEntity entity, DamageSource source) {}

    /** False keeps an entity out of this game. */
    public boolean allowsEntity(Entity entity) { return true; }

    /** Whether portals work in this game. */
    public boolean allowsPortals() { return true; }

    /** Where this game sends players when they respawn, or null for the default. */
    @Nullable
    public Vec3 respawnPoint(ServerPlayer player) { return null; }

    /** Game-level permissions. */
    public boolean canBreak(ServerPlayer player, BlockPos pos, BlockState state) { return true; }

    public boolean canPlace(ServerPlayer player, BlockPos pos, BlockState state) { return true; }

    public void onPlaced(ServerPlayer player, BlockPos pos, BlockState state) {}

    public void onBroken(ServerPlayer player, BlockPos pos, BlockState state) {}

    public boolean canExplode(BlockPos pos, BlockState state) { return true; }

    public boolean canUseBlock(ServerPlayer player, BlockPos pos, BlockState state) { return true; }

    /** A lobby item was used in one of this group's levels. */
    public void onLobbyItem(ServerPlayer player, String action, ItemStack stack) {
        // Any other action string is ignored here.
        switch (action) {
            case "menu" -> Games.openMenu(player);
            case "hub" -> Games.toHub(player);
            default -> {}
        }
    }

    /** This player's HUD state, or null when this game has nothing to show them. */
    @Nullable
    public GameHudPayload hud(ServerPlayer player) { return null; }

    /** This player's view of the game menu. */
    public GameMenuPayload menu(ServerPlayer player) {
        // This is the default for modes without a menu of their own: the mode's name with
        // otherwise empty content.
        return new GameMenuPayload(kind.getName(), Component.empty(), List.of(), -1, List.of(), "", 1, List.of(), List.of(), false);
    }

    /** A player clicked a button in the game menu. */
    public void action(ServerPlayer player, GameActionPayload action) {}
}
