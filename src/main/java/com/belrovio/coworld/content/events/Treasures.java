/*
 * Hides loot chests in the overworld and runs a shared weekly hunt for a legendary chest. Chest
 * positions found through new chunks or map dig-sites are kept as a packed long array in the
 * group's custom level data. A map item either pins the nearest known chest or draws a random
 * dig-site, which becomes a real chest once its holder comes within 48 blocks. Maps drop from
 * fishing and from elite mobs. Once per day, in the morning, tickWorld starts or re-announces the
 * hunt, whose chest position, start day and hint offsets live in a "Hunt" compound; opening that
 * chest clears the compound and rewards the finder.
 */
package com.belrovio.coworld.content.events;

import com.belrovio.coworld.content.CoWorldContent;
import com.belrovio.coworld.content.EliteMobs;
import com.belrovio.coworld.content.economy.Economy;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.game.GamePlayers;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.belrovio.coworld.world.WorldRole;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

@EventBusSubscriber(modid = "coworld")
public final class Treasures {

    private Treasures() {
    }

    /**
     * Key in the group's custom level data holding the packed positions of hidden chests.
     */
    private static final String LIST = "Treasures";
    /**
     * onChunkLoad trims the stored list to this size by dropping entries from the front.
     */
    private static final int MAX_TREASURES = 400;

    /**
     * Rebuilds positions in stored order; entries are appended at the end, so the oldest come
     * first, and a missing key gives an empty list.
     */
    private static List<BlockPos> treasures(WorldGroup group) {
        List<BlockPos> out = new ArrayList<>();
        for (long packed : group.levelData().custom().getLongArray(LIST))
            out.add(BlockPos.of(packed));
        return out;
    }

    /**
     * Replaces the whole stored array, so callers must read the list, change it and then save it
     * back.
     */
    private static void save(WorldGroup group, List<BlockPos> list) {
        group.levelData().custom()
                .putLongArray(LIST, list.stream().mapToLong(BlockPos::asLong).toArray());
    }

    /** Buries a chest of the given loot tier under loaded, dry ground. Null if it could not be placed. */
    private static @Nullable BlockPos bury(ServerLevel level, int x, int z, EventLoot.Tier tier) {
        // Gives up when the column is not loaded, or when the block just below the ground position
        // holds any fluid.
        BlockPos ground = Build.groundIfLoaded(level, x, z);
        if (ground == null || !level.getBlockState(ground.below()).getFluidState().isEmpty())
            return null;
        // Room between the block under the ground and one block above the world floor; e.g. ground
        // Y 64 with floor -64 gives 63 - (-63) = 126.
        int depth = ground.getY() - 1 - (level.getMinBuildHeight() + 1);
        if (depth < 1) return null;
        // Chest goes 2 to 5 blocks down, capped by depth so it never sits lower than two blocks
        // above the minimum build height.
        BlockPos pos = ground.below(Math.min(depth, 2 + level.random.nextInt(4)));
        // Flag 2 sends the change to clients without neighbour updates; the facing is a random
        // horizontal direction.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(
                ChestBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(level.random)), 2);
        // Loot is filled only if a chest block entity exists there; setChanged makes sure the
        // filled contents are saved.
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            EventLoot.fill(level, chest, tier, level.random);
            chest.setChanged();
        }
        // The immutable copy is what gets packed and stored.
        return pos.immutable();
    }

    // --- Hidden treasures ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only freshly generated chunks roll, so a chunk gets at most one chance however often it
        // reloads.
        if (!event.isNewChunk() || !(event.getLevel() instanceof CoWorldLevel level)) return;
        if (level.role() != WorldRole.OVERWORLD) return;
        if (!WorldParams.isActive(level, Parameters.HIDDEN_TREASURES)) return;
        // One chance in 40 per new overworld chunk.
        if (level.random.nextInt(40) != 0) return;
        ChunkPos chunkPos = event.getChunk().getPos();
        // The burying runs inside Build.whenReady for this chunk position, and the group is looked
        // up inside that callback.
        Build.whenReady(level, chunkPos, chunk -> {
            WorldGroup group = CoWorldManager.groupOf(level);
            if (group == null) return;
            // Picks 2 to 13 blocks into the chunk on each axis, so the chest stays at least two
            // blocks from the chunk edges.
            int x = chunkPos.getMinBlockX() + 2 + level.random.nextInt(12);
            int z = chunkPos.getMinBlockZ() + 2 + level.random.nextInt(12);
            BlockPos pos = bury(level, x, z, EventLoot.Tier.TREASURE);
            if (pos == null) return;
            List<BlockPos> list = treasures(group);
            list.add(pos);
            while (list.size() > MAX_TREASURES) list.remove(0); // keep only the freshest
            save(group, list);
        });
    }

    /** Nearest treasure in this world, pruning any already plundered. */
    private static @Nullable BlockPos nearest(WorldGroup group, ServerLevel level, BlockPos from) {
        // Loaded positions whose chest is gone or empty are dropped from storage, while unloaded
        // ones are kept untested and can still be returned.
        List<BlockPos> list = treasures(group);
        @Nullable BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        boolean changed = false;
        // Iterates a copy because entries are removed from list inside the loop.
        for (BlockPos pos : new ArrayList<>(list)) {
            // Only forget treasures that are actually loaded and gone - never unloaded ones.
            if (level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null
                    && !stillThere(level, pos)) {
                list.remove(pos);
                changed = true;
                continue;
            }
            // Squared distance is enough to compare; on a tie, the earlier entry wins.
            double dist = pos.distSqr(from);
            if (dist < bestDist) {
                bestDist = dist;
                best = pos;
            }
        }
        // Writes back only when something was pruned.
        if (changed) save(group, list);
        return best;
    }

    /**
     * An emptied chest counts as plundered even while its block remains.
     */
    private static boolean stillThere(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChestBlockEntity chest && !chest.isEmpty();
    }

    // --- The map item ---------------------------------------------------------------------

    public static class MapItem extends Item {
        public MapItem(Properties properties) {
            super(properties);
        }

        /**
         * On the client it only reports success, and all the logic below runs on the server.
         */
        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel server))
                return InteractionResultHolder.success(stack);
            WorldGroup group = CoWorldManager.groupOf(level);
            // With no group or hidden treasures off, the map shows as blank and the use fails.
            if (group == null || !group.params().isActive(Parameters.HIDDEN_TREASURES)) {
                Chat.actionBar(serverPlayer, Component.translatable("coworld.treasure.map.blank")
                        .withStyle(ChatFormatting.GRAY));
                return InteractionResultHolder.fail(stack);
            }

            // copyTag gives a separate tag, so edits reach the stack only through stack.set.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // "Treasure" pins a real chest, while "Spot" is a dig-site with no chest yet.
            BlockPos target = tag.contains("Treasure") ? BlockPos.of(tag.getLong("Treasure")) : null;

            // A pinned treasure that is loaded and already emptied: the map is spent.
            if (target != null && server.getChunkSource().getChunkNow(
                    target.getX() >> 4, target.getZ() >> 4) != null && !stillThere(server, target)) {
                Chat.actionBar(serverPlayer, Component.translatable("coworld.treasure.map.plundered")
                        .withStyle(ChatFormatting.RED));
                // A spent map is used up when it is read.
                stack.shrink(1);
                return InteractionResultHolder.consume(stack);
            }
            // A map is drawn only once, and any map that already has either key keeps its mark.
            if (target == null && !tag.contains("Spot")) {
                // No X yet: draw one - the nearest known treasure, else a random dig-site.
                BlockPos known = nearest(group, server, player.blockPosition());
                // Known chests count only within 800 blocks, compared squared against 640000.
                if (known != null && known.distSqr(player.blockPosition()) < 800.0 * 800.0) {
                    target = known;
                    tag.putLong("Treasure", known.asLong());
                } else {
                    // The dig-site lies 250 to 600 blocks away in a random direction. Its Y of 64
                    // is never used: guide flattens the vector and bury finds the ground itself.
                    double angle = server.random.nextDouble() * Math.PI * 2.0;
                    double dist = 250.0 + server.random.nextDouble() * 350.0;
                    tag.putLong("Spot", BlockPos.containing(
                            player.getX() + Math.cos(angle) * dist, 64,
                            player.getZ() + Math.sin(angle) * dist).asLong());
                }
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                player.playNotifySound(SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT,
                        SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            // target is still null for a dig-site, so the arrow points at the Spot instead.
            guide(serverPlayer, server, target != null ? target
                    : BlockPos.of(tag.getLong("Spot")));
            // 40 ticks, about two seconds, before the map can be used again.
            player.getCooldowns().addCooldown(this, 40);
            return InteractionResultHolder.consume(stack);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines,
                TooltipFlag flag) {
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Either key counts as marked, so a map that has turned its Spot into a chest still
            // reads as marked.
            boolean marked = tag.contains("Spot") || tag.contains("Treasure");
            lines.add(Component.translatable(marked ? "coworld.treasure.map.tooltip_marked"
                    : "coworld.treasure.map.tooltip_blank")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Runs only on the server, for a player holding the map, once every 20 game ticks.
            if (!(level instanceof CoWorldLevel server) || !(entity instanceof ServerPlayer player)
                    || level.getGameTime() % 20 != 0) return;
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Only unresolved dig-sites are handled; once "Treasure" is set, the map is left
            // alone.
            if (!tag.contains("Spot") || tag.contains("Treasure")) return;
            BlockPos spot = BlockPos.of(tag.getLong("Spot"));
            double dx = spot.getX() - player.getX(), dz = spot.getZ() - player.getZ();
            // Acts only within 48 blocks horizontally, compared squared.
            if (dx * dx + dz * dz > 48.0 * 48.0) return;
            WorldGroup group = CoWorldManager.groupOf(level);
            BlockPos pos = bury(server, spot.getX(), spot.getZ(), EventLoot.Tier.TREASURE);
            // When burying fails or there is no group, the Spot moves by -8 to 8 blocks on each
            // axis, and the next check tries again there.
            if (group == null || pos == null) {
                tag.putLong("Spot", spot.offset(server.random.nextInt(17) - 8, 0,
                        server.random.nextInt(17) - 8).asLong());
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                return;
            }
            // The new chest joins the shared list, so nearest can later hand it to other maps, and
            // this map is pinned to it.
            List<BlockPos> list = treasures(group);
            list.add(pos);
            save(group, list);
            tag.putLong("Treasure", pos.asLong());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Shows the truncated horizontal distance from the eyes to the target's centre, and switches
     * to the "here" message under 6 blocks.
     */
    private static void guide(ServerPlayer player, ServerLevel level, BlockPos target) {
        Vec3 from = player.getEyePosition();
        Vec3 to = Vec3.atCenterOf(target);
        Vec3 flat = new Vec3(to.x - from.x, 0, to.z - from.z);
        int dist = (int) flat.length();
        Component direction = Component.translatable("coworld.direction." + compass(flat));
        Chat.actionBar(player, Component.translatable(dist < 6
                ? "coworld.treasure.map.here" : "coworld.treasure.map.guide", dist, direction)
                .withStyle(ChatFormatting.GOLD));
        // A short trail of wax particles from just below the eyes toward the target.
        Vec3 dir = flat.normalize();
        // Twelve particles spaced 0.7 apart trace about 8.4 blocks, sent only to this player.
        for (int i = 1; i <= 12; i++) {
            Vec3 p = from.add(dir.scale(i * 0.7)).add(0, -0.4, 0);
            level.sendParticles(player, ParticleTypes.WAX_ON, true,
                    p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        player.playNotifySound(SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Minecraft's north is -Z and east is +X, so atan2(x, -z) gives the bearing clockwise from
     * north. For example, (10, -10) is 45 degrees, which maps to index 1, north_east.
     */
    private static String compass(Vec3 flat) {
        double deg = Math.toDegrees(Math.atan2(flat.x, -flat.z)); // 0 = north
        String[] names = {"north", "north_east", "east", "south_east",
                "south", "south_west", "west", "north_west"};
        // floorMod folds negative bearings back: -90 degrees rounds to -2, which becomes 6, west,
        // and both +180 and -180 land on 4, south.
        return names[Math.floorMod((int) Math.round(deg / 45.0), 8)];
    }

    // --- Finding maps ------------------------------------------------------------------------

    @SubscribeEvent
    public static void onFished(ItemFishedEvent event) {
        Player player = event.getEntity();
        if (!WorldParams.isActive(player.level(), Parameters.HIDDEN_TREASURES)) return;
        // One fish in 25 also brings up a map, dropped half a block above the player.
        if (player.getRandom().nextInt(25) != 0) return;
        ItemEntity map = new ItemEntity(player.level(), player.getX(), player.getY() + 0.5, player.getZ(),
                new ItemStack(CoWorldContent.TREASURE_MAP.get()));
        player.level().addFreshEntity(map);
    }

    @SubscribeEvent
    public static void onEliteDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (!WorldParams.isActive(level, Parameters.HIDDEN_TREASURES)) return;
        // Only mobs with an elite affix can drop a map, with one chance in 5.
        if (EliteMobs.affixOf(entity).isEmpty() || level.random.nextInt(5) != 0) return;
        level.addFreshEntity(new ItemEntity(level, entity.getX(), entity.getY() + 0.5, entity.getZ(),
                new ItemStack(CoWorldContent.TREASURE_MAP.get())));
    }

    // --- The Weekly Hunt -----------------------------------------------------------------------

    public static void tickWorld(WorldGroup group) {
        // The day is dayTime / 24000, and the check runs only between ticks 200 and 1200 of that
        // day. HuntDayChecked limits the work to once per day. For example, dayTime 168500 is day
        // 7 at tick 500, which falls inside the window.
        if (!group.params().isActive(Parameters.WEEKLY_HUNT)) return;
        CoWorldLevel level = group.overworld();
        CompoundTag custom = group.levelData().custom();
        long day = level.getDayTime() / 24000L;
        long time = level.getDayTime() % 24000L;
        if (time < 200 || time > 1200
                || (custom.contains("HuntDayChecked") && custom.getLong("HuntDayChecked") == day)) return;
        // The day is marked before the hunt starts, so a failed startHunt is not retried until the
        // next day's window.
        custom.putLong("HuntDayChecked", day);

        // A missing hunt, or one 7 or more days old (started day 3, now day 10), is replaced;
        // otherwise today's hint is repeated.
        CompoundTag hunt = custom.getCompound("Hunt");
        if (hunt.isEmpty() || day - hunt.getLong("Started") >= 7)
            startHunt(group);
        else
            announceHunt(group, false);
    }

    /**
     * The same key as the "Hunt" literal used in tickWorld.
     */
    private static final String HUNT = "Hunt";

    /**
     * The hint radius: 200 blocks on the first day, shrinking by 35 a day, never below 20.
     */
    private static int hintRadius(long daysIn) {
        // Worked values: day 0 gives 200, day 3 gives 95, day 5 gives 25, and day 6 would give
        // -10, which is raised to 20.
        return Math.max(20, 200 - (int) daysIn * 35);
    }

    /** Buries a fresh weekly chest and announces it with the 200-block hint. True if hidden. */
    public static boolean startHunt(WorldGroup group) {
        CoWorldLevel level = group.overworld();
        CompoundTag custom = group.levelData().custom();

        // The old chest is removed only if its chunk is loaded and it still holds loot.
        CompoundTag old = custom.getCompound(HUNT);
        if (!old.isEmpty()) {
            BlockPos stale = BlockPos.of(old.getLong("Pos"));
            if (level.getChunkSource().getChunkNow(stale.getX() >> 4,
                    stale.getZ() >> 4) != null && stillThere(level, stale)) {
                // The loot goes with the chest: its block entity goes first, so nothing spills.
                level.removeBlockEntity(stale);
                level.removeBlock(stale, false);
            }
        }
        RandomSource random = level.random;
        BlockPos spawn = level.getSharedSpawnPos();
        BlockPos pos = null;
        // Up to 20 tries at a point 250 to 750 blocks from the world spawn, inside the world
        // border.
        for (int attempt = 0; attempt < 20 && pos == null; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double dist = 250.0 + random.nextDouble() * 500.0;
            int x = spawn.getX() + (int) (Math.cos(angle) * dist);
            int z = spawn.getZ() + (int) (Math.sin(angle) * dist);
            if (level.getWorldBorder().isWithinBounds(new BlockPos(x, 0, z))) {
                level.getChunk(x >> 4, z >> 4); // force-load for burying
                pos = bury(level, x, z, EventLoot.Tier.LEGENDARY);
            }
        }
        // On failure the previous Hunt compound stays as it was.
        if (pos == null) return false;

        CompoundTag hunt = new CompoundTag();
        hunt.putLong("Pos", pos.asLong());
        hunt.putLong("Started", level.getDayTime() / 24000L);
        // The offsets are -80 to 80 on each axis and are stored, so every day's hint uses the same
        // offset.
        hunt.putInt("OffsetX", random.nextInt(161) - 80);
        hunt.putInt("OffsetZ", random.nextInt(161) - 80);
        custom.put(HUNT, hunt);
        announceHunt(group, true);
        return true;
    }

    /**
     * With blend = radius / 200, the shifted centre is at most about 113 × blend, or 0.57 of the
     * radius, from the chest, so the chest always lies inside the hinted circle. For example, on
     * day 2 the radius is 130, blend is 0.65, and an offset of 80 becomes 52.
     */
    private static void announceHunt(WorldGroup group, boolean fresh) {
        CoWorldLevel level = group.overworld();
        CompoundTag hunt = group.levelData().custom().getCompound(HUNT);
        BlockPos pos = BlockPos.of(hunt.getLong("Pos"));
        long daysIn = level.getDayTime() / 24000L - hunt.getLong("Started");
        int radius = hintRadius(daysIn);
        // The hint centre's offset from the target shrinks along with the radius.
        float blend = radius / 200.0F;
        int cx = pos.getX() + (int) (hunt.getInt("OffsetX") * blend);
        int cz = pos.getZ() + (int) (hunt.getInt("OffsetZ") * blend);
        Component zone = Component.literal(cx + " " + cz).withStyle(ChatFormatting.YELLOW);
        Chat.forWorld(level, player -> {
            // A fresh hunt also gets a title and a horn; every announcement gets the hint with its
            // coordinates, radius and 7 - daysIn days left.
            if (fresh) {
                Chat.title(player, Component.translatable("coworld.hunt.title")
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        Component.translatable("coworld.hunt.sub").withStyle(ChatFormatting.GRAY),
                        10, 70, 20);
                player.playNotifySound(net.minecraft.sounds.SoundEvents.RAID_HORN.value(),
                        net.minecraft.sounds.SoundSource.AMBIENT, 0.6F, 1.4F);
            }
            Chat.info(player, Component.translatable("coworld.hunt.hint", zone, radius,
                    Long.valueOf(7 - daysIn)));
        });
    }

    @SubscribeEvent
    public static void onOpenChest(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Fires on any block right-click, and matches only when the packed position equals the
        // hunt's Pos.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof CoWorldLevel level)) return;
        WorldGroup group = CoWorldManager.groupOf(level);
        if (group == null || level.role() != WorldRole.OVERWORLD) return;
        CompoundTag hunt = group.levelData().custom().getCompound(HUNT);
        if (hunt.isEmpty() || hunt.getLong("Pos") != event.getPos().asLong()) return;
        // The hunt is cleared first, so a second click finds nothing and the reward is paid once.
        // The next daily check in tickWorld then starts a new hunt.
        group.levelData().custom().remove(HUNT);

        Component name = player.getDisplayName();
        Chat.forWorld(level, other -> {
            Chat.title(other, Component.translatable("coworld.hunt.found")
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.translatable("coworld.hunt.found_sub", name)
                            .withStyle(ChatFormatting.GRAY), 10, 60, 20);
            other.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.MASTER, 1.0F, 1.0F);
        });
        // The finder gets 250 only when the economy is enabled; the firework bursts two blocks
        // above the chest in gold.
        if (Economy.enabled(level))
            Economy.change(player, 250L);
        GamePlayers.firework(level, Vec3.atCenterOf(event.getPos().above(2)), 0xF2C94C);
    }
}
