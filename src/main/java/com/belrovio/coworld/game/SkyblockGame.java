/*
 * Runs a SkyBlock mode in which each player is assigned a numbered island, stored in the group's
 * persistent state(). The Owners tag maps player UUID strings to island indices, and the Islands
 * tag holds per-island data keyed by index. Island centres come from center(), a square spiral
 * scaled by SPACING. newIsland() builds each new island's blocks and starter chest. The commands
 * (home, sethome, invite, accept, restart) move players between islands by rewriting Owners.
 * second() periodically scans the islands of present players into the in-memory levels cache,
 * which hud() reads.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.net.GameHudPayload;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Teleports;
import com.belrovio.coworld.world.WorldGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * SkyBlock: each player gets a starter island of their own. The island level is a formula over the
 * blocks around the island, recomputed slowly.
 *
 * <p>Island centres are laid out on a spiral, far apart. An island is only scanned once all of its
 * chunks are loaded, and then in one pass.
 *
 * <p>The island commands live here too: home, sethome, invite, accept and restart.
 */
public class SkyblockGame extends GameController {

  /** Distance between island centres. */
  private static final int SPACING = 600;
  /**
   * Height of every island's top grass layer; home() puts the default spawn one block above it.
   */
  private static final int ISLAND_Y = 80;

  /** Cached level per island, recomputed by {@link #second()}. */
  private final Map<Integer, Integer> levels = new HashMap<>();
  /** Pending invites: invited player to the island they may join. */
  private final Map<UUID, Integer> invites = new HashMap<>();

  public SkyblockGame(WorldGroup group) {
    super(group, GameKind.SKYBLOCK);
  }

  // ---- island record ----

  /** The island index a player belongs to, or -1. */
  public int islandOf(UUID player) {
    // On vanilla CompoundTag, getCompound returns a fresh empty tag when Owners is absent, so a
    // player with no record falls through to -1.
    CompoundTag owners = state().getCompound("Owners");
    return owners.contains(player.toString()) ? owners.getInt(player.toString()) : -1;
  }

  private void setIsland(UUID player, int island) {
    CompoundTag owners = state().getCompound("Owners");
    if (island < 0) {
      owners.remove(player.toString());
    } else {
      owners.putInt(player.toString(), island);
    }
    // The put is needed because, when Owners did not exist yet, the tag edited above was a new
    // detached one; putting it makes the change persist.
    state().put("Owners", owners);
  }

  /**
   * Creates Islands on first use so callers always get the stored tag itself and can write into it
   * in place.
   */
  private CompoundTag islands() {
    CompoundTag s = state();
    if (!s.contains("Islands")) {
      s.put("Islands", new CompoundTag());
    }
    return s.getCompound("Islands");
  }

  /** Names of every member of an island, for the HUD. */
  private java.util.List<String> members(int island) {
    // Scans every Owners entry, so cost grows with the total number of players ever assigned. Any
    // number of players can share one island index.
    java.util.List<String> out = new java.util.ArrayList<>();
    CompoundTag owners = state().getCompound("Owners");
    for (String key : owners.getAllKeys()) {
      if (owners.getInt(key) == island) {
        out.add(com.belrovio.coworld.content.economy.Leaderboards.nameOf(group, key));
      }
    }
    return out;
  }

  public static BlockPos center(int island) {
    // Island 0 sits at a fixed spot, the spiral's first cell (1, 0); the rest spiral outwards.
    if (island == 0) {
      return new BlockPos(SPACING, ISLAND_Y, 0);
    }
    // The walk starts at (0,0) and moves before recording, so (0,0) is never a result. Tracing:
    // after one step (1,0) for island 0, then (1,1), (0,1), (-1,1), (-1,0) for islands 1 to 4,
    // giving island 2 the centre (0, 80, 600).
    int x = 0, z = 0, dx = 0, dz = -1;
    for (int i = 0; i < island + 1; i++) {
      // Turns left at the spiral's corners: the diagonal x == z, the anti-diagonal for negative x,
      // and one cell past the diagonal for positive x, which widens each ring.
      if (x == z || (x < 0 && x == -z) || (x > 0 && x == 1 - z)) {
        int t = dx;
        dx = -dz;
        dz = t;
      }
      x += dx;
      z += dz;
    }
    return new BlockPos(x * SPACING, ISLAND_Y, z * SPACING);
  }

  private Vec3 home(int island) {
    BlockPos c = center(island);
    CompoundTag data = islands().getCompound(String.valueOf(island));
    if (data.contains("Home")) {
      // Home is a BlockPos packed with asLong by setHome; atBottomCenterOf adds 0.5 on x and z so
      // the player stands mid-block.
      return Vec3.atBottomCenterOf(BlockPos.of(data.getLong("Home")));
    }
    // Without a saved home, the player stands on the grass at the centre, at y 81.
    return Vec3.atBottomCenterOf(c.above());
  }

  // ---- lifecycle ----

  @Override
  public void onCreate() {
    // Fixed world spawn point.
    group.levelData().setSpawn(new BlockPos(0, 65, 0), 0f);
  }

  @Override
  public void onEnter(ServerPlayer player, boolean firstVisit) {
    // Only a player with no island record is handled; a returning player is not moved.
    int island = islandOf(player.getUUID());
    if (island < 0) {
      island = newIsland();
      setIsland(player.getUUID(), island);
      com.belrovio.coworld.content.economy.Leaderboards.touch(player);
      sendHome(player, island);
      // Forced respawn at the island home, so a bed is not required for death to return here.
      player.setRespawnPosition(level().dimension(), BlockPos.containing(home(island)), 0f, true, false);
      Chat.title(player,
          Component.translatable("coworld.skyblock.welcome")
              .withStyle(net.minecraft.ChatFormatting.AQUA, net.minecraft.ChatFormatting.BOLD),
          Component.translatable("coworld.skyblock.welcome_sub").withStyle(net.minecraft.ChatFormatting.GRAY), 10, 70, 20);
      Chat.info(player, Component.translatable("coworld.skyblock.help"));
    }
    // A returning player is left where they stand.
  }

  @Override
  @Nullable
  public Vec3 respawnPoint(ServerPlayer player) {
    int island = islandOf(player.getUUID());
    // Null for a player without an island.
    return island < 0 ? null : home(island);
  }

  private void sendHome(ServerPlayer player, int island) {
    com.belrovio.coworld.game.GamePlayers.teleport(player, level(), home(island), 0f);
  }

  // ---- island generation ----

  private int newIsland() {
    // Next is absent at first, so getInt gives 0 and island 0 is the first built. The counter is
    // advanced before building, so an index is never handed out twice.
    int index = state().getInt("Next");
    state().putInt("Next", index + 1);
    build(level(), center(index));
    CompoundTag data = new CompoundTag();
    data.putLong("Created", System.currentTimeMillis());
    islands().put(String.valueOf(index), data);
    return index;
  }

  /** The classic starter island: a small L of grass over dirt, a tree, and the chest of scraps. */
  public static void build(ServerLevel level, BlockPos c) {
    // Top surface, a few blocks across, with a stub to one side.
    for (int dx = -1; dx <= 4; dx++) {
      // The L covers a 6 by 6 square minus its 3 by 3 corner where dx and dz are both 2 to 4,
      // giving 27 columns of grass over two dirt layers. The lowest layer is bedrock at the centre
      // column.
      for (int dz = -1; dz <= 4; dz++) {
        boolean inL = dx <= 1 || dz <= 1;
        if (!inL) {
          continue;
        }
        BlockPos column = c.offset(dx, 0, dz);
        Build.set(level, column, net.minecraft.world.level.block.Blocks.GRASS_BLOCK);
        Build.set(level, column.below(),
            net.minecraft.world.level.block.Blocks.DIRT);
        Build.set(level, column.below(2),
            dx == 0 && dz == 0 ? net.minecraft.world.level.block.Blocks.BEDROCK
                : net.minecraft.world.level.block.Blocks.DIRT);
      }
    }
    // The oak.
    BlockPos trunk = c.offset(4, 1, -1);
    // Five logs, from one to five blocks above the grass. The trunk column is (4, -1), which lies
    // inside the L because dz is at most 1.
    for (int dy = 0; dy < 5; dy++) {
      Build.set(level, trunk.above(dy), net.minecraft.world.level.block.Blocks.OAK_LOG);
    }
    net.minecraft.world.level.block.state.BlockState leaves =
        net.minecraft.world.level.block.Blocks.OAK_LEAVES.defaultBlockState();
    for (int dy = 2; dy <= 5; dy++) {
      // Radius 2 for the two lower leaf layers and 1 for the two upper ones.
      int r = dy >= 4 ? 1 : 2;
      for (int dx = -r; dx <= r; dx++) {
        for (int dz = -r; dz <= r; dz++) {
          BlockPos pos = trunk.offset(dx, dy, dz);
          // Leaves skip the trunk column except at dy 5, which caps the top log at dy 4. Corners
          // of each square are skipped except on layer dy 3.
          if ((dx != 0 || dz != 0 || dy > 4) && !(Math.abs(dx) == r && Math.abs(dz) == r && dy != 3)) {
            Build.set(level, pos, leaves);
          }
        }
      }
    }
    // The chest of scraps.
    BlockPos chestPos = c.offset(-1, 1, 4);
    Build.set(level, chestPos,
        net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState()
            .setValue(net.minecraft.world.level.block.ChestBlock.FACING, net.minecraft.core.Direction.EAST));
    // The block entity exists only once the chest block is placed, so the chest is filled after
    // Build.set.
    if (level.getBlockEntity(chestPos) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) {
      net.minecraft.world.item.ItemStack[] start = {
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.LAVA_BUCKET),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ICE, 2),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.MELON_SLICE),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CACTUS),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BONE, 3),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.SUGAR_CANE),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.RED_MUSHROOM),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BROWN_MUSHROOM),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.PUMPKIN_SEEDS),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.OAK_SAPLING),
          new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BREAD, 3),
      };
      // The eleven stacks go into slots 0 to 10 in order.
      for (int i = 0; i < start.length; i++) {
        chest.setItem(i, start[i]);
      }
      // Marks the chest dirty so its new contents are saved.
      chest.setChanged();
    }
  }

  // ---- island commands ----

  /** Warm up, then teleport to the island; a player without one gets a new island. */
  public void goHome(ServerPlayer player) {
    int island = islandOf(player.getUUID());
    if (island < 0) {
      // A player without an island gets one at once, with no warmup.
      onEnter(player, false);
      return;
    }
    Teleports.warmup(player, () -> sendHome(player, island));
  }

  /** Sets the island home anywhere on your own island. */
  public void setHome(ServerPlayer player) {
    int island = islandOf(player.getUUID());
    BlockPos c = center(island);
    // Manhattan distance counts x, y and z together. For example, standing 150 blocks east and 60
    // blocks below the centre gives 210, which is rejected.
    if (island < 0 || player.blockPosition().distManhattan(c) > 200) {
      Chat.error(player, Component.translatable("coworld.skyblock.not_on_island"));
      return;
    }
    CompoundTag data = islands().getCompound(String.valueOf(island));
    // The island entry is edited and put back, so the home persists even if that entry was
    // missing. The home is shared by all members.
    data.putLong("Home", player.blockPosition().asLong());
    islands().put(String.valueOf(island), data);
    player.setRespawnPosition(level().dimension(), player.blockPosition(), player.getYRot(), true, false);
    Chat.info(player, Component.translatable("coworld.skyblock.home_set").withStyle(net.minecraft.ChatFormatting.GREEN));
  }

  /** Invites a player to the owner's island; pending until the target accepts. */
  public void invite(ServerPlayer owner, ServerPlayer target) {
    int island = islandOf(owner.getUUID());
    // Rejects an owner with no island, a self-invite and a target outside this world group.
    if (island < 0 || owner == target || !group.contains(target.serverLevel())) {
      Chat.error(owner, Component.translatable("coworld.skyblock.cannot_invite"));
      return;
    }
    // One pending invite per target: a newer invite replaces the older one. Invites live only in
    // this object, not in state().
    invites.put(target.getUUID(), island);
    Chat.info(owner, Component.translatable("coworld.skyblock.invited", target.getDisplayName()));
    target.sendSystemMessage(Chat.prefixed(
            Component.translatable("coworld.skyblock.invite_received", owner.getDisplayName()))
        .append(" ")
        .append(Chat.button(Component.translatable("coworld.skyblock.join"), "/is accept",
            net.minecraft.ChatFormatting.GREEN, Component.translatable("coworld.skyblock.join_hover"))));
    target.playNotifySound(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BELL.value(),
        net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.2f);
  }

  public void accept(ServerPlayer player) {
    // Removing the invite consumes it whether or not the rest succeeds.
    Integer island = invites.remove(player.getUUID());
    if (island == null) {
      Chat.error(player, Component.translatable("coworld.skyblock.no_invite"));
      return;
    }
    // Overwrites any earlier island record. The old island and its other members are left as they
    // are.
    setIsland(player.getUUID(), island);
    player.setRespawnPosition(level().dimension(), BlockPos.containing(home(island)), 0f, true, false);
    sendHome(player, island);
    Chat.info(player, Component.translatable("coworld.skyblock.joined").withStyle(net.minecraft.ChatFormatting.GREEN));
  }

  /** A fresh island and a reset player, for anyone who wants to start over. */
  public void restart(ServerPlayer player) {
    // Always builds another island. The player's old island stays in the world and keeps any other
    // members.
    int island = newIsland();
    setIsland(player.getUUID(), island);
    GamePlayers.reset(player, net.minecraft.world.level.GameType.SURVIVAL);
    player.setRespawnPosition(level().dimension(), BlockPos.containing(home(island)), 0f, true, false);
    sendHome(player, island);
    Chat.info(player, Component.translatable("coworld.skyblock.restarted").withStyle(net.minecraft.ChatFormatting.YELLOW));
  }

  /** Scan an island's loaded chunks and value what is on it. This is called slowly; it is not free. */
  private int computeLevel(int island) {
    BlockPos c = center(island);
    ServerLevel level = level();
    int points = 0;
    int r = 24;
    // With r 24, the island at x 600 spans chunk x 36 to 39 (576>>4 to 624>>4), so 16 chunks for a
    // centre like (600, 600).
    for (int cx = (c.getX() - r) >> 4; cx <= (c.getX() + r) >> 4; cx++) {
      for (int cz = (c.getZ() - r) >> 4; cz <= (c.getZ() + r) >> 4; cz++) {
        // getChunkNow does not load chunks, so a partly loaded island is never valued. Instead the
        // last cached reading is returned, or 0.
        if (level.getChunkSource().getChunkNow(cx, cz) == null) {
          return levels.getOrDefault(island, 0); // not fully loaded: keep the last reading
        }
      }
    }
    // The box is 49 by 71 by 49, from 30 below to 40 above the centre: 170,471 positions per call.
    for (BlockPos pos : BlockPos.betweenClosed(c.offset(-r, -30, -r), c.offset(r, 40, r))) {
      net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
      if (state.isAir()) {
        continue;
      }
      // Every non-air block scores at least 1, including leaves, dirt and liquids.
      int value = 1;
      if (state.is(net.minecraft.world.level.block.Blocks.DIAMOND_BLOCK)
          || state.is(net.minecraft.world.level.block.Blocks.EMERALD_BLOCK)
          || state.is(net.minecraft.world.level.block.Blocks.BEACON)) {
        value = 50;
      } else if (state.is(net.minecraft.world.level.block.Blocks.GOLD_BLOCK)
          || state.is(net.minecraft.world.level.block.Blocks.IRON_BLOCK)
          || state.is(net.minecraft.world.level.block.Blocks.ENCHANTING_TABLE)) {
        value = 15;
      } else if (state.is(net.minecraft.world.level.block.Blocks.OBSIDIAN)
          || state.is(net.minecraft.world.level.block.Blocks.HOPPER)) {
        value = 5;
      }
      points += value;
    }
    // Integer division: 250 points gives level 2, and anything under 100 gives 0.
    int value = points / 100;
    levels.put(island, value);
    return value;
  }

  @Override
  public void second() {
    // Passes only when whole seconds of game time are a multiple of 120. Tick 2400 gives 120 and
    // scans; tick 2420 gives 121 and returns.
    if (level().getGameTime() / 20 % 120 != 0) {
      return; // every two minutes
    }
    // Only islands with a present member are rescanned. An island shared by several present
    // players is scanned once per member.
    for (ServerPlayer player : players()) {
      int island = islandOf(player.getUUID());
      if (island >= 0) {
        computeLevel(island);
      }
    }
  }

  // ---- hud ----

  @Override
  public GameHudPayload hud(ServerPlayer player) {
    int island = islandOf(player.getUUID());
    if (island < 0) {
      // No HUD for a player without an island.
      return null;
    }
    java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
    java.util.List<String> members = members(island);
    // Islands are shown 1-based, so index 0 reads as island 1.
    lines.add(Component.translatable("coworld.skyblock.hud.island", island + 1));
    lines.add(Component.translatable("coworld.skyblock.hud.level", levels.getOrDefault(island, 0))
        .withStyle(net.minecraft.ChatFormatting.AQUA));
    lines.add(Component.translatable("coworld.skyblock.hud.members", members.size()));
    // At most four member names are listed, though the count line shows all of them.
    for (String name : members.subList(0, Math.min(4, members.size()))) {
      lines.add(Component.literal(" \u2022 " + name).withStyle(net.minecraft.ChatFormatting.GRAY));
    }
    lines.add(net.minecraft.network.chat.Component.empty());
    lines.add(Component.translatable("coworld.skyblock.hud.help").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    return new GameHudPayload(kind.displayName(),
        net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(kind.icon()).toString(),
        kind.color(), lines, -1);
  }
}
