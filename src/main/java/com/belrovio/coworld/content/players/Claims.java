/*
 * Guards chunk-sized plots across the levels of a world group and stores every claim, name and
 * trust list in the group's custom level data. owner() looks up the plot for a block position;
 * mayBuild() and allowed() turn that lookup into a yes or no for the event handlers, which cancel
 * breaking, placing, use, attacks, pistons, fluids, explosions and mob griefing. The /claim
 * commands and the map dialog's handle() share claimAt(), releaseAt() and trustCore(), and the map
 * path answers every action by sending a freshly sampled map. A per-player memory of the last plot
 * stood in lets the tick handler announce plot changes. When the claims parameter is off or the
 * level has no group, owner() returns null and every check lets the action through.
 */
package com.belrovio.coworld.content.players;

import com.belrovio.coworld.net.ClaimPayloads;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * ## Claims — carve the dimensions up
 *
 * Players claim single 16×16 chunks, up to the limit set by the
 * claims parameter. Claimed chunks are protected against breaking,
 * placing, block and bucket use, attacks on non-hostile entities,
 * armour stands, hanging entities and trampled farmland. The owner,
 * trusted players and team-mates may build.
 *
 * Explosions spare claimed blocks, pistons and fluids may not cross
 * plot lines, and mobs may not grief inside claims.
 */
@EventBusSubscriber(modid = "coworld")
public final class Claims {

    /**
     * Compound in the group's custom data that maps a "role:chunkX:chunkZ" key to the owner's
     * UUID, with one entry per claimed chunk.
     */
    private static final String KEY = "Claims";
    /**
     * Compound mapping an owner's UUID string to the scoreboard name they had when they last
     * claimed, read by nameOf().
     */
    private static final String NAMES = "ClaimNames";
    /**
     * Compound mapping an owner's UUID string to a list of trusted UUIDs stored as int arrays.
     */
    private static final String TRUST = "ClaimTrust";

    /**
     * Last plot owner seen by onTick for each online player UUID. A missing entry means no reading
     * yet, so the first reading after a join or a claim change announces nothing.
     */
    private static final Map<UUID, UUID> STANDING_IN = new HashMap<>();
    /**
     * Sentinel stored in STANDING_IN for unclaimed ground, so that a null from the map can only
     * mean "no reading yet".
     */
    private static final UUID WILDERNESS = new UUID(0, 0);

    /**
     * Shared by the DISABLED command exception and by sendMap's chat error, so both show the same
     * text naming the claims parameter.
     */
    private static final net.minecraft.network.chat.Component DISABLED_MESSAGE = net.minecraft.network.chat.Component.translatable("coworld.rule.disabled_here", com.belrovio.coworld.param.Parameters.CLAIMS.displayName());
    private static final SimpleCommandExceptionType DISABLED = new SimpleCommandExceptionType(DISABLED_MESSAGE);
    private static final SimpleCommandExceptionType UNKNOWN_PLAYER = new SimpleCommandExceptionType(net.minecraft.network.chat.Component.translatable("coworld.claims.unknown_player"));
    /**
     * Radius in chunks of the claim map, giving a 9 by 9 grid. handle() also uses it to refuse
     * actions on chunks off that grid.
     */
    private static final int MAP_RADIUS = 4;

    private Claims() {
    }

    /**
     * The level's role name in lower case, followed by the chunk coordinates. Chunk (3, -2) yields
     * "<role>:3:-2", so equal chunk coordinates in levels with different roles never share a key.
     */
    private static String key(Level level, ChunkPos chunk) {
        return CoWorldManager.roleOf(level).name().toLowerCase(java.util.Locale.ROOT) + ":" + chunk.x + ":" + chunk.z;
    }

    /**
     * Owner of the plot at {@code pos}, or {@code null} for wilderness /
     * disabled mode.
     */
    @Nullable
    public static UUID owner(Level level, BlockPos pos) {
        WorldGroup group = CoWorldManager.groupOf(level);
        // Returning null here makes every protection handler that asks owner() treat the world as
        // wilderness while claims are inactive.
        if (group == null || !group.params().isActive(Parameters.CLAIMS)) return null;
        // A missing compound reads as empty, so a group with no claims yet simply finds no owner.
        CompoundTag claims = group.levelData().custom().getCompound(KEY);
        // ChunkPos floors the block coordinates by 16. Block (-1, 70, 17) lands in chunk (-1, 1).
        String key = key(level, new ChunkPos(pos));
        return claims.hasUUID(key) ? claims.getUUID(key) : null;
    }

    private static String nameOf(WorldGroup group, UUID owner) {
        // An owner who never claimed has no stored name and reads as an empty string here.
        String name = group.levelData().custom().getCompound(NAMES).getString(owner.toString());
        // Falls back to the first eight characters of the UUID string, the part before its first
        // hyphen.
        return name.isEmpty() ? owner.toString().substring(0, 8) : name;
    }

    public static List<UUID> trusted(WorldGroup group, UUID owner) {
        // A new list is built on every call, so trustCore() can change it freely and must write it
        // back itself.
        List<UUID> list = new ArrayList<>();
        // 11 is the NBT int-array tag type, the form NbtUtils.createUUID writes. Entries of any
        // other type are skipped by getList.
        for (net.minecraft.nbt.Tag tag : group.levelData().custom().getCompound(TRUST).getList(owner.toString(), 11)) {
            list.add(net.minecraft.nbt.NbtUtils.loadUUID(tag));
        }
        return list;
    }

    public static boolean allowed(Level level, UUID owner, Player player) {
        // Checks run from cheapest to dearest: the owner themself, then an operator of level 2 or
        // higher in creative mode, then the trust list and team membership.
        if (owner.equals(player.getUUID())) return true;
        if (player.hasPermissions(2) && player.isCreative()) return true;
        WorldGroup group = CoWorldManager.groupOf(level);
        // Without a group there is no trust list to consult, so only the two checks above can
        // grant access.
        if (group == null) return false;
        return trusted(group, owner).contains(player.getUUID())
                || Teams.sameTeam(level, owner, player.getUUID());
    }

    /**
     * Trusted-player check without a live {@link Player}.
     */
    public static boolean allowed(Level level, UUID owner, UUID other) {
        // Unlike the Player overload, no operator-in-creative bypass applies here. Only the owner,
        // the trust list and team membership count.
        if (owner.equals(other)) return true;
        WorldGroup group = CoWorldManager.groupOf(level);
        if (group == null) return false;
        return trusted(group, owner).contains(other)
                || Teams.sameTeam(level, owner, other);
    }

    private static boolean mayBuild(Player player, BlockPos pos) {
        // Both wilderness and claims switched off come back as null, which the next line treats as
        // free building.
        UUID owner = owner(player.level(), pos);
        return owner == null || allowed(player.level(), owner, player);
    }

    private static void refuse(Player player, BlockPos pos) {
        // Client-side players get no message, and the check runs before any lookups.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        WorldGroup group = CoWorldManager.groupOf(player.level());
        // The owner is looked up again only to name them. A null owner means nothing is shown,
        // even if the caller cancelled.
        UUID owner = owner(player.level(), pos);
        if (group == null || owner == null) return;
        Chat.actionBar(serverPlayer, net.minecraft.network.chat.Component.translatable("coworld.claims.protected", nameOf(group, owner)).withStyle(ChatFormatting.RED));
    }

    // -- the protection net ---------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // HIGH priority lets the cancel happen before listeners at normal priority see the break.
        if (!mayBuild(event.getPlayer(), event.getPos())) {
            refuse(event.getPlayer(), event.getPos());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements made by players are checked. Blocks placed by other entities fall
        // through untouched.
        if (event.getEntity() instanceof Player player && !mayBuild(player, event.getPos())) {
            refuse(player, event.getPos());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // The server alone decides, so on the client the interaction goes ahead and the server's
        // cancel governs the outcome.
        if (event.getLevel().isClientSide()) return;
        if (!mayBuild(event.getEntity(), event.getPos())) {
            refuse(event.getEntity(), event.getPos());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        // Only bucket items are checked. Other held items are covered by the block checks when
        // they are used on a block.
        if (event.getLevel().isClientSide() || !(event.getItemStack().getItem() instanceof net.minecraft.world.item.BucketItem)) return;
        // A bucket is checked at the block looked at and at the one in
        // front of the face it hits.
        Player player = event.getEntity();
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        // The ray ends at the player's block-interaction range along the look direction.
        net.minecraft.world.phys.Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange()));
        // SOURCE_ONLY lets the ray stop on a fluid source, which is what an empty bucket would
        // pick up.
        net.minecraft.world.phys.BlockHitResult hit = event.getLevel().clip(new net.minecraft.world.level.ClipContext(eye, end,
                net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.SOURCE_ONLY, player));
        // Both the hit block and its neighbour on the hit face must be buildable. If only the
        // neighbour is claimed, refuse() finds no owner at the hit block and the cancel goes
        // through without a message.
        if (hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                && (!mayBuild(player, hit.getBlockPos()) || !mayBuild(player, hit.getBlockPos().relative(hit.getDirection())))) {
            refuse(player, hit.getBlockPos());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(AttackEntityEvent event) {
        // The target's own block position decides which plot it stands in.
        var target = event.getTarget();
        // Monsters and players may always be attacked; other entities only with build rights.
        if (target instanceof net.minecraft.world.entity.monster.Enemy || target instanceof Player) return;
        // The attacker needs build rights in the target's chunk. Where the attacker stands does
        // not matter.
        if (!mayBuild(event.getEntity(), target.blockPosition())) {
            refuse(event.getEntity(), target.blockPosition());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteractEntity(PlayerInteractEvent.EntityInteractSpecific event) {
        // The specific-position interaction is checked for armour stands and hanging entities
        // alike.
        if (!(event.getTarget() instanceof ArmorStand) && !(event.getTarget() instanceof HangingEntity)) return;
        if (!mayBuild(event.getEntity(), event.getTarget().blockPosition())) {
            refuse(event.getEntity(), event.getTarget().blockPosition());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        // The general interaction is checked for hanging entities only.
        if (!(event.getTarget() instanceof HangingEntity)) return;
        if (!mayBuild(event.getEntity(), event.getTarget().blockPosition())) {
            refuse(event.getEntity(), event.getTarget().blockPosition());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        WorldGroup group = CoWorldManager.groupOf(level);
        // Returning early keeps the full block list when claims are off, so every owner() lookup
        // is skipped.
        if (group == null || !group.params().isActive(Parameters.CLAIMS)) return;
        // Explosions spare every claimed block.
        event.getAffectedBlocks().removeIf(pos -> owner(level, pos) != null);
    }

    /** True when {@code to} lies in a claim other than the one at {@code from}. */
    public static boolean crossesBorder(Level level, BlockPos from, BlockPos to) {
        // A move from plot A into wilderness returns false, since the target has no owner. From
        // wilderness into A, or from A into B, it returns true. From A into A it returns false.
        UUID target = owner(level, to);
        return target != null && !target.equals(owner(level, from));
    }

    /**
     * A piston may not reach across a plot line: checked on everything
     * it would touch, so a two-block push from outside does not shove
     * your wall in.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPiston(net.neoforged.neoforge.event.level.PistonEvent.Pre event) {
        // Only server-side Level instances are checked, and the client follows whatever the server
        // decides.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) return;
        WorldGroup group = CoWorldManager.groupOf(level);
        if (group == null || !group.params().isActive(Parameters.CLAIMS)) return;
        net.minecraft.world.level.block.piston.PistonStructureResolver resolver = event.getStructureHelper();
        // A resolver that cannot resolve means the piston will not move, so there is nothing to
        // guard.
        if (resolver == null || !resolver.resolve()) return;
        BlockPos piston = event.getPos();
        Direction push = resolver.getPushDirection();
        // Starts with the blocks the piston would destroy, then adds each pushed block and the
        // cell it would move into.
        List<BlockPos> touched = new ArrayList<>(resolver.getToDestroy());
        for (BlockPos moved : resolver.getToPush()) {
            touched.add(moved);
            touched.add(moved.relative(push));
        }
        // The cell in front of the piston face, where the head would go, is checked too.
        touched.add(event.getFaceOffsetPos());
        for (BlockPos pos : touched) {
            // Every touched position is compared with the piston's own plot, so a piston inside a
            // claim may move blocks within that same claim.
            if (crossesBorder(level, piston, pos)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /** Mobs other than players, NPCs and animals may not grief inside claims. */
    @SubscribeEvent
    public static void onGriefing(net.neoforged.neoforge.event.entity.EntityMobGriefingEvent event) {
        net.minecraft.world.entity.Entity entity = event.getEntity();
        // Players, NPCs and animals keep their normal griefing rules. A null entity is let
        // through.
        if (entity == null || entity instanceof Player || entity instanceof net.minecraft.world.entity.npc.Npc
                || entity instanceof net.minecraft.world.entity.animal.Animal) return;
        // Only the entity's own position is tested, so griefing is denied while the mob stands in
        // a claim and left alone otherwise.
        if (owner(entity.level(), entity.blockPosition()) != null) event.setCanGrief(false);
    }

    /** Non-player entities may not destroy claimed blocks. */
    @SubscribeEvent
    public static void onEntityBreak(net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent event) {
        // Players are handled by onBreak, so only non-player living entities are stopped here.
        if (event.getEntity() instanceof Player) return;
        // Any claimed block is protected, whoever owns it.
        if (owner(event.getEntity().level(), event.getPos()) != null) event.setCanceled(true);
    }

    /** Claimed farmland is only trampled by players allowed to build there. */
    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        // A trampling player needs build rights. Any other entity is stopped on any claimed
        // farmland, but only when the level is a full Level.
        if (event.getEntity() instanceof Player player ? !mayBuild(player, event.getPos())
                : event.getLevel() instanceof Level level && owner(level, event.getPos()) != null) {
            event.setCanceled(true);
        }
    }

    /** Water and lava do not flow over plot lines either. */
    @SubscribeEvent
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        // The flow is cancelled only when the target lies in a claim different from the source's.
        // A flow into wilderness is never stopped.
        if (event.getLevel() instanceof Level level && !level.isClientSide()
                && crossesBorder(level, event.getLiquidPos(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        // Runs every tenth tick, for server players only.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 10 != 0) return;
        UUID owner = owner(player.level(), player.blockPosition());
        // The sentinel stands in for null so the map can tell "unclaimed" apart from "never seen".
        UUID now = owner == null ? WILDERNESS : owner;
        // put returns the previous reading. Null means a first reading, and an equal reading means
        // no change, so either case ends here without a message.
        UUID before = STANDING_IN.put(player.getUUID(), now);
        if (before == null || before.equals(now)) return;
        WorldGroup group = CoWorldManager.groupOf(player.level());
        // When claims are off, owner() is null everywhere, so a player standing in a claim gets a
        // single wilderness notice at that moment.
        if (owner == null) {
            Chat.actionBar(player, net.minecraft.network.chat.Component.translatable("coworld.claims.wilderness").withStyle(ChatFormatting.GRAY));
        } else if (group != null) {
            // Green for plots where allowed() grants access, including trust, team and the
            // operator bypass. Gold for everyone else's.
            boolean mine = allowed(player.level(), owner, player);
            Chat.actionBar(player, net.minecraft.network.chat.Component.translatable("coworld.claims.entering", nameOf(group, owner))
                    .withStyle(mine ? ChatFormatting.GREEN : ChatFormatting.GOLD));
        }
    }

    // -- /claim ----------------------------------------------------------

    private static WorldGroup group(ServerPlayer player) throws CommandSyntaxException {
        // Every /claim subcommand except map goes through here, so a disabled group fails with the
        // shared error before any data is touched.
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null || !group.params().isActive(Parameters.CLAIMS)) throw DISABLED.create();
        return group;
    }

    /**
     * Each branch requires a player source. getPlayerOrException throws for consoles and command
     * blocks.
     */
    public static void register(com.mojang.brigadier.CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("claim")
                .executes(ctx -> claim(ctx.getSource().getPlayerOrException()))
                .then(Commands.literal("remove")
                        .executes(ctx -> unclaim(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("show")
                        .executes(ctx -> show(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("map").executes(ctx -> {
                    // An empty notice opens the map without any status line.
                    sendMap(ctx.getSource().getPlayerOrException(), net.minecraft.network.chat.Component.empty());
                    return 1;
                }))
                .then(Commands.literal("trust")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> trust(ctx, true))))
                .then(Commands.literal("untrust")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> trust(ctx, false)))));
    }

    private static int count(WorldGroup group, UUID owner) {
        // All keys in the group are scanned regardless of role, so the limit counts claims across
        // all of the group's levels together.
        CompoundTag claims = group.levelData().custom().getCompound(KEY);
        int n = 0;
        for (String k : claims.getAllKeys()) {
            // Each value in the compound is read as a UUID.
            if (claims.getUUID(k).equals(owner)) n++;
        }
        return n;
    }

    /**
     * Claims the chunk the player stands in, using the same path as the map's CLAIM action.
     */
    private static int claim(ServerPlayer player) throws CommandSyntaxException {
        // Single chunks only: stand in the plot you want, type claim.
        var error = claimAt(group(player), player, player.chunkPosition());
        // The returned message is wrapped in a one-off exception type so Brigadier shows it as the
        // command's failure.
        if (error != null) throw new SimpleCommandExceptionType(error).create();
        // The group is looked up again only to report the new count against the limit.
        WorldGroup group = group(player);
        Chat.info(player, net.minecraft.network.chat.Component.translatable("coworld.claims.claimed", count(group, player.getUUID()), group.params().value(Parameters.CLAIMS)));
        // Draws the new plot's border so the player can see it at once.
        outline(player, player.chunkPosition());
        return 1;
    }

    private static int unclaim(ServerPlayer player) throws CommandSyntaxException {
        // Releases the chunk the player stands in. Whether that is allowed is decided inside
        // releaseAt().
        var error = releaseAt(group(player), player, player.chunkPosition());
        if (error != null) throw new SimpleCommandExceptionType(error).create();
        Chat.info(player, net.minecraft.network.chat.Component.translatable("coworld.claims.released"));
        return 1;
    }

    /** @return error to show, null on success */
    @Nullable
    private static net.minecraft.network.chat.Component claimAt(WorldGroup group, ServerPlayer player, ChunkPos chunk) {
        CompoundTag custom = group.levelData().custom();
        CompoundTag claims = custom.getCompound(KEY);
        String key = key(player.level(), chunk);
        // Any existing owner blocks the claim, the player included, so claiming twice reports the
        // chunk as taken.
        if (claims.hasUUID(key)) return net.minecraft.network.chat.Component.translatable("coworld.claims.taken");
        int max = group.params().value(Parameters.CLAIMS);
        // Uses >=, so with a limit of 3 and 3 held a fourth is refused. A limit of 0 refuses every
        // claim.
        if (count(group, player.getUUID()) >= max) return net.minecraft.network.chat.Component.translatable("coworld.claims.limit", max);
        claims.putUUID(key, player.getUUID());
        // The compound is put back because getCompound may have returned a detached empty one for
        // a fresh group.
        custom.put(KEY, claims);
        CompoundTag names = custom.getCompound(NAMES);
        // The owner's display name is refreshed on every successful claim.
        names.putString(player.getUUID().toString(), player.getScoreboardName());
        custom.put(NAMES, names);
        // Clearing the entry makes the next tick reseed silently, instead of announcing the
        // player's own new plot.
        STANDING_IN.remove(player.getUUID());
        player.playNotifySound(net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_GOLD.value(), net.minecraft.sounds.SoundSource.MASTER, 1.0F, 1.0F);
        return null;
    }

    @Nullable
    private static net.minecraft.network.chat.Component releaseAt(WorldGroup group, ServerPlayer player, ChunkPos chunk) {
        CompoundTag claims = group.levelData().custom().getCompound(KEY);
        String key = key(player.level(), chunk);
        // An unclaimed chunk and someone else's plot give the same error. Operators of level 2 or
        // higher may release anyone's plot.
        if (!claims.hasUUID(key) || (!claims.getUUID(key).equals(player.getUUID()) && !player.hasPermissions(2))) {
            return net.minecraft.network.chat.Component.translatable("coworld.claims.not_yours");
        }
        claims.remove(key);
        // Written back for the same reason as in claimAt().
        group.levelData().custom().put(KEY, claims);
        // Cleared so the next tick reseeds silently rather than announcing the change.
        STANDING_IN.remove(player.getUUID());
        player.playNotifySound(net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER.value(), net.minecraft.sounds.SoundSource.MASTER, 1.0F, 0.8F);
        return null;
    }

    // -- the map ----------------------------------------------------------

    /** Sampled-colour map around the player; the dialog draws it. */
    public static void sendMap(ServerPlayer player, net.minecraft.network.chat.Component notice) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        // The map needs an active group. Otherwise the player gets the disabled message in chat
        // and no payload is sent.
        if (group == null || !group.params().isActive(Parameters.CLAIMS)) {
            Chat.error(player, DISABLED_MESSAGE);
            return;
        }
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        ChunkPos center = player.chunkPosition();
        int radius = MAP_RADIUS;
        // With MAP_RADIUS 4 the grid spans 9 chunks on each side, centred on the player's chunk.
        int side = radius * 2 + 1;
        int samples = ClaimPayloads.SAMPLES;
        // Spacing in blocks between samples in a chunk. With 4 samples, step is 4 and samples fall
        // at local offsets 2, 6, 10 and 14.
        int step = 16 / samples;
        // Colours are laid out chunk by chunk. Each chunk holds samples×samples entries, row by
        // row from north to south.
        int[] colors = new int[side * side * samples * samples];
        // One ownership byte per chunk, in the same order as the chunk blocks of colors and as
        // names.
        byte[] state = new byte[side * side];
        List<String> names = new ArrayList<>(side * side);
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int dz = 0; dz < side; dz++) {
            for (int dx = 0; dx < side; dx++) {
                // Row-major index: dz = 0 is the northern row and dx = 0 the western column.
                int chunkIndex = dz * side + dx;
                // A centre of (10, -3) makes the top-left cell chunk (6, -7).
                ChunkPos chunk = new ChunkPos(center.x - radius + dx, center.z - radius + dz);
                // Height 64 is arbitrary, because owner() only uses the block's chunk.
                UUID owner = owner(level, chunk.getMiddleBlockPosition(64));
                // Every cell gets a name entry, empty for wilderness, so names stays aligned with
                // state.
                names.add(owner == null ? "" : nameOf(group, owner));
                state[chunkIndex] = owner == null ? ClaimPayloads.FREE
                        : owner.equals(player.getUUID()) ? ClaimPayloads.MINE
                        : allowed(level, owner, player) ? ClaimPayloads.ALLY : ClaimPayloads.OTHER;
                // getChunkNow never loads or generates a chunk. Unloaded cells keep colour 0,
                // while their ownership state and name are still filled in above.
                net.minecraft.world.level.chunk.LevelChunk loaded = level.getChunkSource().getChunkNow(chunk.x, chunk.z);
                if (loaded == null) continue; // unloaded chunks stay blank
                for (int sz = 0; sz < samples; sz++) {
                    for (int sx = 0; sx < samples; sx++) {
                        // Takes the centre of each step-wide cell. With step 4 and sx = 1 this
                        // gives lx = 6.
                        int lx = sx * step + step / 2;
                        int lz = sz * step + step / 2;
                        // Index = chunk block start + row × samples + column, matching the layout
                        // above.
                        colors[chunkIndex * samples * samples + sz * samples + sx] = terrainColor(level, loaded, lx, lz, scratch);
                    }
                }
            }
        }
        // Ships the grid together with the count and limit, the player's exact x and z, the
        // trusted names and the candidates for the trust picker.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, new ClaimPayloads.Map(center.x, center.z, radius, colors, state,
                names, count(group, player.getUUID()), group.params().value(Parameters.CLAIMS),
                player.getX(), player.getZ(), names(player, trusted(group, player.getUUID())), trustCandidates(group, player), notice));
    }

    private static int terrainColor(net.minecraft.server.level.ServerLevel level, net.minecraft.world.level.chunk.LevelChunk chunk, int lx, int lz, BlockPos.MutableBlockPos scratch) {
        // Sampling starts at the chunk's WORLD_SURFACE heightmap for this column.
        int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
        int x = chunk.getPos().getMinBlockX() + lx;
        int z = chunk.getPos().getMinBlockZ() + lz;
        // Walk down up to six blocks until one has a map colour.
        MapColor base = MapColor.NONE;
        // Stops at the first block whose map colour is not NONE. If six blocks in a row have none,
        // the column gives up.
        for (int i = 0; i < 6 && base == MapColor.NONE; i++) {
            scratch.set(x, y - i, z);
            base = chunk.getBlockState(scratch).getMapColor(level, scratch);
        }
        // Fully transparent, which the map shows like an unloaded chunk.
        if (base == MapColor.NONE) return 0x00000000;
        // Shade by height against the surface two blocks to the north: higher is lighter, lower darker.
        int toward = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, Math.max(0, lz - 2));
        // A column at height 70 beside a northern height of 68 gets 1.12. At 66 it gets 0.82. At
        // an equal height it stays 1.0.
        float shade = y > toward ? 1.12F : y < toward ? 0.82F : 1.0F;
        int c = base.col;
        // Each channel is scaled and capped. A red of 240 at 1.12 gives 268.8, which is capped to
        // 255, and 200 gives 224.
        int r = Math.min(255, (int) (((c >> 16) & 0xFF) * shade));
        int g = Math.min(255, (int) (((c >> 8) & 0xFF) * shade));
        int b = Math.min(255, (int) ((c & 0xFF) * shade));
        // Alpha is forced opaque, so only the NONE case above produces a transparent sample.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static List<String> names(ServerPlayer viewer, List<UUID> ids) {
        net.minecraft.server.players.GameProfileCache cache = viewer.server.getProfileCache();
        List<String> names = new ArrayList<>();
        for (UUID id : ids) {
            // An online player's scoreboard name wins, then the profile cache, then the UUID's
            // first eight characters.
            ServerPlayer online = viewer.server.getPlayerList().getPlayer(id);
            names.add(online != null ? online.getScoreboardName()
                    : cache == null ? id.toString().substring(0, 8)
                    : cache.get(id).map(p -> p.getName()).orElse(id.toString().substring(0, 8)));
        }
        return names;
    }

    /** Other players in the group's levels who are not trusted yet. */
    private static List<String> trustCandidates(WorldGroup group, ServerPlayer player) {
        // Candidates exclude players already trusted, compared by UUID.
        List<UUID> trusted = trusted(group, player.getUUID());
        List<String> names = new ArrayList<>();
        for (CoWorldLevel level : group.levels()) {
            for (ServerPlayer other : level.players()) {
                // The viewer is excluded by identity. Only players currently in the group's levels
                // are listed, by name.
                if (other != player && !trusted.contains(other.getUUID())) names.add(other.getScoreboardName());
            }
        }
        return names;
    }

    /** Applies an action sent from the claim map, then resends the map. */
    public static void handle(ServerPlayer player, ClaimPayloads.Act act) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        // With claims off or no group, the action is dropped and no map is sent back.
        if (group == null || !group.params().isActive(Parameters.CLAIMS)) return;
        ChunkPos chunk = new ChunkPos(act.chunkX(), act.chunkZ());
        ChunkPos here = player.chunkPosition();
        net.minecraft.network.chat.Component notice = net.minecraft.network.chat.Component.empty();
        // Trust actions name a player, not a chunk, so they come before the distance check.
        if (act.action() == ClaimPayloads.Action.TRUST || act.action() == ClaimPayloads.Action.UNTRUST) {
            // The map sends a name with trust actions. The chunk coordinates are ignored for them.
            var result = trustCore(group, player, act.name(), act.action() == ClaimPayloads.Action.TRUST);
            // A null result, meaning an unknown name or the player's own, shows as "unknown
            // player" in red.
            sendMap(player, result == null ? net.minecraft.network.chat.Component.translatable("coworld.claims.unknown_player").withStyle(ChatFormatting.RED)
                    : result.copy().withStyle(ChatFormatting.GREEN));
            return;
        }
        // Chunks more than 4 chunks from the player's current chunk on either axis are refused and
        // only the map is resent.
        if (Math.abs(chunk.x - here.x) > MAP_RADIUS || Math.abs(chunk.z - here.z) > MAP_RADIUS) {
            // Chunk (15, 0) seen from chunk (10, 0) is 5 away on x, past the radius of 4, so it
            // lands here.
            sendMap(player, notice); // outside the map: only refresh it
            return;
        }
        // Actions other than CLAIM and RELEASE do nothing and count as success.
        var error = switch (act.action()) {
            case CLAIM -> claimAt(group, player, chunk);
            case RELEASE -> releaseAt(group, player, chunk);
            default -> null;
        };
        // Success gets a line too, not only errors.
        notice = error != null ? error.copy().withStyle(ChatFormatting.RED)
                : act.action() == ClaimPayloads.Action.CLAIM
                ? net.minecraft.network.chat.Component.translatable("coworld.claims.map.claimed").withStyle(ChatFormatting.GREEN)
                : act.action() == ClaimPayloads.Action.RELEASE
                ? net.minecraft.network.chat.Component.translatable("coworld.claims.released").withStyle(ChatFormatting.YELLOW)
                : net.minecraft.network.chat.Component.empty();
        // The map is always resent, so the dialog reflects the new ownership whether or not the
        // action succeeded.
        sendMap(player, notice);
    }

    private static int list(ServerPlayer player) throws CommandSyntaxException {
        WorldGroup group = group(player);
        // Lists only the player's own plots, drawn from every level in the group.
        CompoundTag claims = group.levelData().custom().getCompound(KEY);
        net.minecraft.network.chat.MutableComponent whereComponent = net.minecraft.network.chat.Component.empty();
        int mine = 0;
        for (String k : claims.getAllKeys()) {
            if (!claims.getUUID(k).equals(player.getUUID())) continue;
            // Splits a key into its role, chunk x and chunk z.
            String[] parts = k.split(":");
            // The separator goes before every entry except the first, since mine is still 0 on the
            // first one.
            if (mine++ > 0) whereComponent.append(net.minecraft.network.chat.Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY));
            // Shows each chunk's centre block. Chunk 3 becomes 56 and chunk -2 becomes -24.
            whereComponent.append(net.minecraft.network.chat.Component.translatable("coworld.claims.dim." + parts[0])).append(" " + (Integer.parseInt(parts[1]) * 16 + 8) + ", " + (Integer.parseInt(parts[2]) * 16 + 8));
        }
        Chat.info(player, net.minecraft.network.chat.Component.translatable("coworld.claims.list", mine, group.params().value(Parameters.CLAIMS),
                mine == 0 ? net.minecraft.network.chat.Component.literal("—") : whereComponent));
        List<String> friends = new ArrayList<>();
        // Trusted names come from the profile cache only, without checking online players, and
        // fall back to the UUID's first eight characters.
        net.minecraft.server.players.GameProfileCache cache = player.server.getProfileCache();
        for (UUID id : trusted(group, player.getUUID())) {
            friends.add(cache == null ? id.toString().substring(0, 8)
                    : cache.get(id).map(p -> p.getName()).orElse(id.toString().substring(0, 8)));
        }
        if (!friends.isEmpty()) {
            Chat.info(player, net.minecraft.network.chat.Component.translatable("coworld.claims.trusted", String.join(", ", friends)));
        }
        // The number of plots owned becomes the command's result value.
        return mine;
    }

    private static int trust(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx, boolean add) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Fails with the disabled error before the name is even looked up.
        WorldGroup group = group(player);
        // Names are resolved through the server's profile cache.
        var result = trustCore(group, player, StringArgumentType.getString(ctx, "player"), add);
        // A null from trustCore() covers both an unknown name and the player naming themself.
        if (result == null) throw UNKNOWN_PLAYER.create();
        Chat.info(player, result);
        return 1;
    }

    /** @return the confirmation, null when the name is unknown or the player's own */
    @Nullable
    private static net.minecraft.network.chat.Component trustCore(WorldGroup group, ServerPlayer player, String name, boolean add) {
        net.minecraft.server.players.GameProfileCache cache = player.server.getProfileCache();
        // The name is resolved through the server's profile cache. If there is no cache or the
        // name is not in it, the profile is null.
        com.mojang.authlib.GameProfile profile = cache == null ? null : cache.get(name).orElse(null);
        // Rejecting the player's own UUID keeps owners out of their own trust lists.
        if (profile == null || profile.getId().equals(player.getUUID())) return null;
        List<UUID> list = trusted(group, player.getUUID());
        // A UUID already present is not added again. Removing one that is absent leaves the list
        // unchanged, and the call still reports success.
        if (add && !list.contains(profile.getId())) list.add(profile.getId());
        else if (!add) list.remove(profile.getId());
        // The whole list is rewritten under the owner's UUID key, replacing any previous entry.
        CompoundTag trust = group.levelData().custom().getCompound(TRUST);
        net.minecraft.nbt.ListTag tags = new net.minecraft.nbt.ListTag();
        list.forEach(id -> tags.add(net.minecraft.nbt.NbtUtils.createUUID(id)));
        trust.put(player.getUUID().toString(), tags);
        // Written back in case getCompound returned a detached empty compound.
        group.levelData().custom().put(TRUST, trust);
        return net.minecraft.network.chat.Component.translatable(add ? "coworld.claims.trust_added" : "coworld.claims.trust_removed", profile.getName());
    }

    private static int show(ServerPlayer player) throws CommandSyntaxException {
        // Called only for its check, which throws while claims are disabled.
        group(player);
        ChunkPos center = player.chunkPosition();
        // Covers the 5 by 5 chunks around the player and outlines each one that has an owner.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                ChunkPos chunk = new ChunkPos(center.x + dx, center.z + dz);
                // An outline is drawn for every owned chunk, whoever owns it, in green or red
                // depending on access.
                if (owner(player.level(), chunk.getMiddleBlockPosition(64)) != null) outline(player, chunk);
            }
        }
        return 1;
    }

    /**
     * The plot border drawn in particles, repeated so the trail stays
     * readable. Green where the player may build, red otherwise.
     */
    private static void outline(ServerPlayer player, ChunkPos chunk) {
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        UUID owner = owner(level, chunk.getMiddleBlockPosition(64));
        // Wilderness counts as not the player's and is drawn red. That only happens when the
        // caller outlines an unowned chunk.
        boolean mine = owner != null && allowed(level, owner, player);
        net.minecraft.core.particles.DustParticleOptions dust = new net.minecraft.core.particles.DustParticleOptions(mine
                ? new org.joml.Vector3f(0.3F, 1.0F, 0.4F) : new org.joml.Vector3f(1.0F, 0.3F, 0.3F), 1.2F);
        // Runs at most 200 times, drawing a burst on every tenth run.
        int[] ticks = {0};
        // Tasks.repeat keeps calling the lambda while it returns true.
        com.belrovio.coworld.util.Tasks.repeat(() -> {
            // Stops if the player leaves or after the 200th call.
            if (player.isRemoved() || ++ticks[0] > 200) return false;
            // On the nine calls out of every ten that are skipped, the lambda only keeps the task
            // alive.
            if (ticks[0] % 10 != 0) return true;
            // One particle every two blocks along the four edges, at the player's height.
            double y = player.getY() + 0.5;
            int x0 = chunk.getMinBlockX();
            int z0 = chunk.getMinBlockZ();
            // i runs 0, 2, … 16, nine points per edge. That is 36 particles per burst, with each
            // corner drawn twice.
            for (int i = 0; i <= 16; i += 2) {
                for (double[] p : new double[][] {{x0 + i, z0}, {x0 + i, z0 + 16}, {x0, z0 + i}, {x0 + 16, z0 + i}}) {
                    // Sent only to this player, as one particle with a vertical spread of 0.4 and
                    // no speed.
                    level.sendParticles(player, dust, false, p[0], y, p[1], 1, 0, 0.4, 0, 0);
                }
            }
            return true;
        });
    }

}
