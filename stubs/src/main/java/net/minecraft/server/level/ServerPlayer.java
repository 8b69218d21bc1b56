// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerPlayer): a player on the server; records what it is told.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps a player's game mode, respawn point, recipes and open menu in fields. Messages, titles and
 * menu titles are recorded instead of being sent as packets. A move within one level goes through
 * the connection's teleport. A move to another level uses changeDimension, which removes the
 * player from one ServerLevel and adds it to the other.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    /** Stand-in only: every chat/system message the player was sent, in order. */
    public final List<Component> messages = new ArrayList<>();
    /** Stand-in only: the last action bar, title and subtitle text shown (the packets set them too). */
    public Component actionBar;
    public Component title;
    public Component subtitle;
    /** Stand-in only: the title of the open menu (the open-screen packet carries it). */
    public Component menuTitle;
    private final Set<ResourceLocation> knownRecipes = new HashSet<>();
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements(this);
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private boolean disconnected;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public net.minecraft.server.PlayerAdvancements getAdvancements() { return advancements; }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    protected int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    // What the player is told

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) actionBar = message;
        else messages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    public RemoteChatSession getChatSession() { return null; }

    /** NeoForge: a custom tab list name; none by default. */
    public Component getTabListDisplayName() { return null; }

    /** After a death that was not cancelled, tells everyone the death message (if the game rule says so). */
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (dead && !wasDead && level().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES)) {
            server.getPlayerList().broadcastSystemMessage(getCombatTracker().getDeathMessage(), false);
        }
    }

    // Game mode

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        type.updatePlayerAbilities(getAbilities());
        return true;
    }

    // Experience

    public void setExperienceLevels(int level) { experienceLevel = Math.max(0, level); }

    /** Sets the points within the current level. */
    public void setExperiencePoints(int points) {
        float needed = getXpNeededForNextLevel();
        // Points outside 0..needed are ignored here, and progress can reach 1. The game instead
        // clamps progress just below a full level: with 7 needed and 9 points, this stub leaves
        // progress unchanged, while the game sets 6/7.
        if (points >= 0 && points <= needed) experienceProgress = points / needed;
    }

    public int awardRecipesByKey(List<ResourceLocation> recipes) {
        int added = 0;
        // Any id is counted here, even one that names no recipe. The game skips ids that the
        // recipe manager does not know.
        for (ResourceLocation id : recipes) if (knownRecipes.add(id)) added++;
        return added;
    }


    // Menus

    /** Opens the provider's menu as the player's container menu; returns its id. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        super.closeContainer();
    }

    // Respawn point

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public BlockPos getRespawnPosition() { return respawnPosition; }
    public float getRespawnAngle() { return respawnAngle; }
    public boolean isRespawnForced() { return respawnForced; }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnDimension = Level.OVERWORLD;
            respawnPosition = null;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        // sendMessage is ignored here. The game tells the player when the spawn point is set.
        respawnDimension = dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }

    /** Where the player respawns: the stored point if its level exists, else the overworld's spawn. */
    public DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory,
            DimensionTransition.PostDimensionTransition post) {
        // The game also checks, and may use up, the bed or respawn anchor at the stored point.
        // This stub only checks that the level exists.
        ServerLevel level = respawnPosition == null ? null : server.getLevel(respawnDimension);
        if (level != null) {
            return new DimensionTransition(level, Vec3.atBottomCenterOf(respawnPosition), Vec3.ZERO, respawnAngle, 0.0F, post);
        }
        ServerLevel overworld = server.overworld();
        return new DimensionTransition(overworld, Vec3.atBottomCenterOf(adjustSpawnLocation(overworld, overworld.getSharedSpawnPos())),
                Vec3.ZERO, overworld.getSharedSpawnAngle(), 0.0F, post);
    }

    // Moving

    @Override
    public void teleportTo(double x, double y, double z) {
        connection.teleport(x, y, z, getYRot(), getXRot());
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        if (level == level()) {
            connection.teleport(x, y, z, yRot, xRot);
        } else {
            changeDimension(new DimensionTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot,
                    DimensionTransition.DO_NOTHING));
        }
    }

    /** Moves the player into another level, posting the travel and changed-dimension events. */
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel from = serverLevel();
        ServerLevel to = transition.newLevel();
        if (to == from) {
            connection.teleport(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            transition.postDimensionTransition().onTransition(this);
            return this;
        }
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, to.dimension())).isCanceled()) return null;
        closeContainer();
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(to);
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        to.addDuringTeleport(this);
        transition.postDimensionTransition().onTransition(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        return this;
    }

    /** Back to life as the fresh player the game makes on respawn: full health and food, no effects or fire. */
    public void respawnReset(boolean keepAllPlayerData) {
        dead = false;
        removeAllEffects();
        clearFire();
        setHealth(getMaxHealth());
        getFoodData().setFoodLevel(20);
        if (!keepAllPlayerData && !level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            setExperienceLevels(0);
            setExperiencePoints(0);
        }
    }

    // Saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) setGameMode(GameType.byId(tag.getInt("playerGameType")));
        if (tag.contains("SpawnX")) {
            setRespawnPosition(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("SpawnDimension"))),
                    new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ")),
                    tag.getFloat("SpawnAngle"), tag.getBoolean("SpawnForced"), false);
        }
    }

    // Connection

    public boolean hasDisconnected() { return disconnected; }

    /** Marks the player as gone (the host calls this when it logs the player out). */
    public void disconnect() { disconnected = true; }
}
