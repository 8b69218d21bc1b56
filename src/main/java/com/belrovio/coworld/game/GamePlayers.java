/*
 * Static helpers that games use to prepare players, manage per-world scoreboard teams and build
 * decorated items. reset and teleport are the building blocks: toLobby calls them in a fixed
 * order, and toSpectator is a lighter form of reset. Teams are looked up or created on the server
 * scoreboard under a "cw." prefixed id, and leaveTeam removes only those teams. The item helpers
 * change the stack they are given and return it, so calls can be nested. The sound, firework and
 * name helpers are standalone.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.world.CoWorldManager;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/** Player presentation and match teleport bookkeeping shared by every game. */
public final class GamePlayers {
    /**
     * Marks every team made by team(); leaveTeam checks this prefix so it never removes players
     * from teams it did not create.
     */
    private static final String TEAM_PREFIX = "cw.";

    private GamePlayers() {
    }

    /**
     * Returns the player to a fresh state: empty inventory, no effects, full health and food, no
     * fire, absorption, XP or motion, and the given game mode.
     */
    public static void reset(ServerPlayer player, GameType mode) {
        player.getInventory().clearContent();
        player.removeAllEffects();
        player.setGameMode(mode);
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0F);
        player.setRemainingFireTicks(0);
        player.setAbsorptionAmount(0.0F);
        player.fallDistance = 0.0F;
        player.setExperienceLevels(0);
        player.setExperiencePoints(0);
        player.setDeltaMovement(Vec3.ZERO);
        // Flags the player so the zeroed motion is sent to the client; without it the client could
        // keep drifting.
        player.hurtMarked = true;
        // Sends the cleared inventory to the client straight away.
        player.inventoryMenu.broadcastChanges();
    }

    public static void teleport(ServerPlayer player, ServerLevel level, Vec3 pos, float yaw) {
        // Fall distance is cleared before the move so a fall built up at the old spot cannot hurt
        // on landing at the new one.
        player.fallDistance = 0.0F;
        player.teleportTo(level, pos.x, pos.y, pos.z, yaw, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
    }

    /** Back to the waiting room: adventure mode, no hunger drain, team removed. */
    public static void toLobby(ServerPlayer player, GameController controller, Vec3 spawn) {
        leaveTeam(player);
        // Must come before the saturation effect and LobbyItems.give, because reset removes all
        // effects and clears the inventory.
        reset(player, GameType.ADVENTURE);
        teleport(player, controller.level(), spawn, 0.0F);
        // Saturation never runs out -- nobody can die of hunger between matches.
        player.addEffect(new MobEffectInstance(MobEffects.SATURATION, -1, 0, false, false));
        // Given last, after reset has emptied the inventory.
        LobbyItems.give(player, controller.kind());
    }

    /** Switches to spectator with a cleared inventory, no effects and full health. */
    public static void toSpectator(ServerPlayer player) {
        // Unlike reset, food, XP, absorption and motion are left alone.
        player.getInventory().clearContent();
        player.removeAllEffects();
        player.setGameMode(GameType.SPECTATOR);
        player.setHealth(player.getMaxHealth());
        player.setRemainingFireTicks(0);
    }

    /**
     * The vanilla team of a color, private to this game world (id carries the world id) so two
     * concurrent games never color each other's names.
     */
    public static PlayerTeam team(String worldId, TeamColor color) {
        Scoreboard scoreboard = CoWorldManager.server().getScoreboard();
        // For world "arena1" and a color named "red" the id is "cw.arena1.red".
        String id = TEAM_PREFIX + worldId + "." + color.getName();
        PlayerTeam team = scoreboard.getPlayerTeam(id);
        // Settings are applied only when the team is first created; later calls return the
        // existing team unchanged.
        if (team == null) {
            team = scoreboard.addPlayerTeam(id);
            team.setColor(color.chat());
            team.setDisplayName(color.displayName());
            team.setPlayerPrefix(Component.literal("■ ").withStyle(color.chat()));
            team.setAllowFriendlyFire(false);
            team.setSeeFriendlyInvisibles(true);
            // Teammates do not push each other, but members of other teams still do.
            team.setCollisionRule(Team.CollisionRule.PUSH_OTHER_TEAMS);
        }
        return team;
    }

    public static void joinTeam(ServerPlayer player, String worldId, TeamColor color) {
        // On the vanilla scoreboard a name belongs to one team at a time, so joining moves the
        // player out of any earlier team.
        CoWorldManager.server().getScoreboard()
                .addPlayerToTeam(player.getScoreboardName(), team(worldId, color));
    }

    public static void leaveTeam(ServerPlayer player) {
        // Only teams created by this class (prefixed) are left; other teams stay untouched.
        Scoreboard scoreboard = CoWorldManager.server().getScoreboard();
        PlayerTeam current = scoreboard.getPlayersTeam(player.getScoreboardName());
        if (current != null && current.getName().startsWith(TEAM_PREFIX)) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), current);
        }
    }

    /** Adds vanilla enchantments by registry key (varargs pairs keep call sites readable). */
    @SuppressWarnings("unchecked")
    public static ItemStack enchanted(ServerLevel level, ItemStack stack, Object... keyLevelPairs) {
        // Reads (key, level) pairs. A trailing unpaired key is skipped by the i + 1 bound. Wrong
        // types throw ClassCastException, and an unregistered key throws from getOrThrow.
        for (int i = 0; i + 1 < keyLevelPairs.length; i += 2) {
            ResourceKey<Enchantment> key = (ResourceKey<Enchantment>) keyLevelPairs[i];
            Holder<Enchantment> holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
            stack.enchant(holder, (Integer) keyLevelPairs[i + 1]);
        }
        return stack;
    }

    public static ItemStack unbreakable(ItemStack stack) {
        // The false flag hides the "Unbreakable" tooltip line.
        stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
        return stack;
    }

    public static ItemStack dyed(ItemStack stack, int rgb) {
        // The false flag hides the dye color line in the tooltip.
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb, false));
        return stack;
    }

    public static ItemStack named(ItemStack stack, Component name) {
        stack.set(DataComponents.ITEM_NAME, name);
        return stack;
    }

    public static void teamArmor(ServerPlayer player, TeamColor color) {
        // The same team color is applied to all four leather pieces, and they are made unbreakable
        // so they never wear out.
        player.setItemSlot(EquipmentSlot.HEAD, unbreakable(dyed(new ItemStack(Items.LEATHER_HELMET), color.rgb())));
        player.setItemSlot(EquipmentSlot.CHEST, unbreakable(dyed(new ItemStack(Items.LEATHER_CHESTPLATE), color.rgb())));
        player.setItemSlot(EquipmentSlot.LEGS, unbreakable(dyed(new ItemStack(Items.LEATHER_LEGGINGS), color.rgb())));
        player.setItemSlot(EquipmentSlot.FEET, unbreakable(dyed(new ItemStack(Items.LEATHER_BOOTS), color.rgb())));
    }

    /**
     * Overload for holder-wrapped sounds. Each player hears the sound at their own position
     * through the MASTER source.
     */
    public static void sound(List<ServerPlayer> players, Holder<SoundEvent> sound, float volume, float pitch) {
        for (ServerPlayer player : players) {
            player.playNotifySound(sound.value(), SoundSource.MASTER, volume, pitch);
        }
    }

    public static void sound(List<ServerPlayer> players, SoundEvent sound, float volume, float pitch) {
        for (ServerPlayer player : players) {
            player.playNotifySound(sound, SoundSource.MASTER, volume, pitch);
        }
    }

    /** Launches a firework rocket bursting in the given color with a white fade. */
    public static void firework(ServerLevel level, Vec3 pos, int rgb) {
        // A large ball in the given color that fades to white, with trail and twinkle on.
        FireworkExplosion explosion = new FireworkExplosion(FireworkExplosion.Shape.LARGE_BALL,
                IntList.of(rgb), IntList.of(0xFFFFFF), true, true);
        ItemStack stars = new ItemStack(Items.FIREWORK_ROCKET);
        // A flight duration of 1 is short, so the rocket bursts soon after launch.
        stars.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(explosion)));
        // Spawned one block above pos.
        FireworkRocketEntity rocket = new FireworkRocketEntity(level, pos.x, pos.y + 1, pos.z, stars);
        level.addFreshEntity(rocket);
    }

    /** A player name rendered in their team color (white when they have no team). */
    public static Component name(ServerPlayer player, @Nullable TeamColor color) {
        // Uses the raw profile name, so no team prefix or display-name change appears.
        return Component.literal(player.getGameProfile().getName())
                .withStyle(color != null ? color.chat() : ChatFormatting.WHITE);
    }

    public static BlockPos below(Vec3 pos) {
        // Floors each coordinate and then steps down one block. For example, (3.7, 64.0, -2.2)
        // gives block (3, 64, -3), and the result is (3, 63, -3).
        return BlockPos.containing(pos).below();
    }
}
