/*
 * Reshapes drops and block breaking in CoWorldLevel instances, each behaviour gated on its own
 * world parameter. onBlockDrops edits a broken block's drop list in a fixed order (gravel to
 * flint, smelting ore drops, random item remapping, multiplication, bonus apples, replanting), so
 * each step sees the items the earlier ones produced; onMobDrops reuses the smelting step for
 * food. onBreak starts tree felling, vein mining and fast leaf decay, which gather connected
 * blocks with a capped search and then break them a few per tick through the player's game mode.
 * The static chainBreaking flag is set around each of those breaks so onBreak ignores the break
 * events they raise, and the random drop table is cached per world seed.
 */
package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/**
 * Economy: smelted drops, rarity reshuffle, magnified drops, auto-replant,
 * timber, vein mining, and crop growth acceleration.
 */
@EventBusSubscriber(modid = "coworld")
public final class HarvestRules {
    private HarvestRules() {
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        ServerLevel level = event.getLevel();
        if (!(level instanceof CoWorldLevel)) {
            return;
        }
        BlockState broken = event.getState();
        List<ItemEntity> drops = event.getDrops();
        // Computed once up front because the flint, multiplier and apple rules all skip silk-touch
        // breaks.
        boolean silkTouch = hasSilkTouch(level, event.getTool());

        // Gravel drops flint instead.
        if (WorldParams.isActive(level, Parameters.GRAVEL_FLINT)
                && broken.is(Blocks.GRAVEL) && !silkTouch) {
            drops.forEach(drop -> {
                // Only gravel stacks are swapped, and their count is kept.
                if (drop.getItem().is(Items.GRAVEL)) {
                    drop.setItem(new ItemStack(Items.FLINT, drop.getItem().getCount()));
                }
            });
        }

        if (WorldParams.isActive(level, Parameters.CUTCLEAN) && broken.is(Tags.Blocks.ORES)) {
            int extraXp = 0;
            // Each drop that has a smelting recipe is replaced in place, and the experience it
            // would have given in a furnace is added to the block's own.
            for (ItemEntity drop : drops) extraXp += smelt(level, drop);
            event.setDroppedExperience(event.getDroppedExperience() + extraXp);
        }

        if (WorldParams.isActive(level, Parameters.RANDOM_DROPS)) {
            Map<Item, Item> table = randomDropTable(level);
            for (ItemEntity drop : drops) {
                // Runs after smelting, so a smelted ingot, not the raw ore item, is what gets
                // remapped.
                Item replacement = table.get(drop.getItem().getItem());
                if (replacement != null) {
                    // The count is capped at the new item's default stack size, e.g. 3 items
                    // remapped to one that stacks to 1 become a single item.
                    drop.setItem(new ItemStack(replacement, Math.min(
                            drop.getItem().getCount(), replacement.getDefaultMaxStackSize())));
                }
            }
        }

        if (WorldParams.isActive(level, Parameters.DROP_MULTIPLIER) && !silkTouch
                && (broken.is(Tags.Blocks.ORES)
                || (broken.getBlock() instanceof CropBlock crop && crop.isMaxAge(broken)))) {
            // Applied after remapping, so it multiplies whatever item the drop now is; e.g. factor
            // 3 turns 2 into 6, and 30 into 64 at the usual cap.
            int factor = WorldParams.value(level, Parameters.DROP_MULTIPLIER);
            for (ItemEntity drop : drops) {
                ItemStack stack = drop.getItem();
                stack.setCount(Math.min(stack.getMaxStackSize(), stack.getCount() * factor));
            }
        }

        // Oak leaves occasionally drop an extra apple.
        if (WorldParams.isActive(level, Parameters.MORE_APPLES)
                && (broken.is(Blocks.OAK_LEAVES) || broken.is(Blocks.DARK_OAK_LEAVES))
                && !silkTouch && !event.getTool().is(Items.SHEARS)) {
            // A value of 5 gives 0.005 * 4 = 0.02, a 2% chance per leaf; at 1 the chance is 0 and
            // nextFloat never falls below it.
            float chance = 0.005F * (WorldParams.value(level, Parameters.MORE_APPLES) - 1);
            if (level.random.nextFloat() < chance) {
                BlockPos pos = event.getPos();
                drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5,
                        pos.getZ() + 0.5, new ItemStack(Items.APPLE)));
            }
        }

        // Only fully grown crops broken by a player are replanted, and the seed comes out of this
        // same drop list.
        if (WorldParams.isActive(level, Parameters.AUTO_REPLANT)
                && event.getBreaker() instanceof ServerPlayer
                && broken.getBlock() instanceof CropBlock crop && crop.isMaxAge(broken)) {
            replant(level, event.getPos(), crop, drops);
        }
    }

    /** Cooks food dropped by mobs. */
    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        if (!(event.getEntity().level() instanceof CoWorldLevel level)
                || !WorldParams.isActive(level, Parameters.CUTCLEAN)) {
            return;
        }
        for (ItemEntity drop : event.getDrops()) {
            // Only drops with a food component are smelted; their experience is discarded because
            // mob drops have no block experience to add it to.
            if (drop.getItem().has(DataComponents.FOOD)) smelt(level, drop);
        }
    }

    /**
     * Replaces the drop with its smelting result and returns whole experience points; the result
     * count is input count times recipe yield, capped at the result's stack size. With no recipe
     * or an empty result the drop is left unchanged and 0 is returned.
     */
    private static int smelt(ServerLevel level, ItemEntity drop) {
        ItemStack stack = drop.getItem();
        Optional<RecipeHolder<SmeltingRecipe>> recipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level);
        if (recipe.isEmpty()) return 0;
        ItemStack result = recipe.get().value().getResultItem(level.registryAccess());
        if (result.isEmpty()) return 0;
        drop.setItem(result.copyWithCount(
                Math.min(result.getMaxStackSize(), stack.getCount() * result.getCount())));
        float xp = recipe.get().value().getExperience() * stack.getCount();
        int whole = (int) xp;
        // The fractional part becomes a chance of one extra point, e.g. 0.7 per item times 3 items
        // is 2.1, giving 2 plus 1 with a 10% chance.
        return whole + (level.random.nextFloat() < xp - whole ? 1 : 0);
    }

    private static void replant(ServerLevel level, BlockPos pos, CropBlock crop, List<ItemEntity> drops) {
        // The crop's pick-block item is taken as its seed; if no drop matches it, nothing is
        // replanted.
        ItemStack seed = crop.getCloneItemStack(level, pos, crop.defaultBlockState());
        for (ItemEntity drop : drops) {
            if (ItemStack.isSameItem(drop.getItem(), seed)) {
                // One seed is taken from the first matching drop, and the loop stops there so only
                // one is consumed.
                drop.getItem().shrink(1);
                // The crop goes back at age 0 only when the spot is empty and the crop could
                // survive there.
                if (level.getBlockState(pos).isAir()
                        && crop.defaultBlockState().canSurvive(level, pos)) {
                    level.setBlockAndUpdate(pos, crop.getStateForAge(0));
                }
                break;
            }
        }
        // Drops whose stack the seed removal emptied are taken out of the list.
        drops.removeIf(drop -> drop.getItem().isEmpty());
    }

    private static boolean hasSilkTouch(ServerLevel level, ItemStack tool) {
        Holder.Reference<Enchantment> silkTouch = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH);
        // An empty hand or a tool without Silk Touch gives false.
        return !tool.isEmpty() && EnchantmentHelper.getItemEnchantmentLevel(silkTouch, tool) > 0;
    }

    private static final Map<Long, Map<Item, Item>> RANDOM_DROPS = new HashMap<>();

    /** A seeded one-to-one permutation over every obtainable item. */
    private static Map<Item, Item> randomDropTable(ServerLevel level) {
        // Built once per world seed: each kept item maps to exactly one other, and every kept item
        // is the replacement for exactly one, so the total set of items is preserved.
        return RANDOM_DROPS.computeIfAbsent(level.getSeed(), seed -> {
            List<Item> items = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                String path = BuiltInRegistries.ITEM.getKey(item).getPath();
                // Skips air, disabled items and technical or unobtainable items, so they are never
                // dropped nor replaced.
                if (item == Items.AIR || !item.isEnabled(level.enabledFeatures())
                        || path.contains("command_block") || path.contains("spawn_egg")
                        || path.contains("structure") || path.equals("jigsaw")
                        || path.equals("barrier") || path.equals("light")
                        || path.equals("debug_stick") || path.equals("knowledge_book")
                        || path.equals("bedrock") || path.equals("spawner")
                        || path.equals("trial_spawner") || path.equals("vault")
                        || path.equals("end_portal_frame") || path.equals("reinforced_deepslate")
                        || path.equals("petrified_oak_slab")) {
                    continue;
                }
                items.add(item);
            }
            List<Item> shuffled = new ArrayList<>(items);
            Collections.shuffle(shuffled, new Random(seed ^ 0xD00D5L));
            Map<Item, Item> table = new HashMap<>();
            for (int i = 0; i < items.size(); i++) table.put(items.get(i), shuffled.get(i));
            return table;
        });
    }

    // === Player-driven block breaking ===

    private static boolean chainBreaking;

    /**
     * Lets other code tell whether a break comes from timber or vein mining.
     */
    public static boolean isChainBreaking() {
        return chainBreaking;
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // The flag check stops the break events raised by breakInOrder's own destroyBlock calls
        // from starting another chain.
        if (chainBreaking || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof CoWorldLevel level)) {
            return;
        }
        BlockState state = event.getState();
        BlockPos origin = event.getPos();

        if (state.is(BlockTags.LOGS)) {
            // Timber needs an axe in the main hand and the player not sneaking.
            if (WorldParams.isActive(level, Parameters.TIMBER)
                    && !player.isShiftKeyDown() && player.getMainHandItem().is(ItemTags.AXES)) {
                fellTree(level, player, origin);
            }
            if (WorldParams.isActive(level, Parameters.FAST_LEAF_DECAY)) {
                // Leaf decay is scheduled for every log break, whether or not timber ran.
                Tasks.later(10, () -> decayLeaves(level, origin));
            }
        } else if (WorldParams.isActive(level, Parameters.VEIN_MINER)
                && player.isShiftKeyDown() && state.is(Tags.Blocks.ORES)
                && player.hasCorrectToolForDrops(state)) {
            // The parameter value is the search limit, which counts the origin, so 16 breaks at
            // most 15 more blocks.
            mineVein(level, player, origin, state.getBlock(),
                    WorldParams.value(level, Parameters.VEIN_MINER));
        }
    }

    private static final int TREE_LIMIT = 256;

    private static void fellTree(ServerLevel level, ServerPlayer player, BlockPos origin) {
        // Logs touching on any face, edge or corner, up to 256 including the clicked one.
        Set<BlockPos> logs = connected(level, origin,
                state -> state.is(BlockTags.LOGS), TREE_LIMIT);
        // Only fell real trees: require some non-persistent leaves next to the logs.
        int naturalLeaves = 0;
        // Leaves within the 3x3x3 box of each log are counted, so one leaf touching two logs
        // counts twice.
        for (BlockPos log : logs) {
            for (BlockPos near : BlockPos.betweenClosed(
                    log.offset(-1, -1, -1), log.offset(1, 1, 1))) {
                BlockState state = level.getBlockState(near);
                if (state.getBlock() instanceof LeavesBlock
                        && !state.getValue(LeavesBlock.PERSISTENT)) {
                    naturalLeaves++;
                }
            }
        }
        if (naturalLeaves < 4) return;

        // The origin is left out because the triggering break event already removes it.
        logs.remove(origin);
        // Two logs per tick, and leaf decay is scheduled once the queue is empty.
        breakInOrder(level, player, new ArrayList<>(logs), origin, 2, true);
    }

    public static void mineVein(ServerLevel level, ServerPlayer player, BlockPos origin,
                                Block ore, int limit) {
        // Only blocks of the same Block as the clicked ore join the vein.
        Set<BlockPos> vein = connected(level, origin, state -> state.is(ore), limit);
        vein.remove(origin);
        breakInOrder(level, player, new ArrayList<>(vein), origin, 3, false);
    }

    /**
     * Destroys over the next ticks, bottom-up then nearest, suppressing our own
     * BreakEvent and re-validating the held tool before every block.
     */
    private static void breakInOrder(ServerLevel level, ServerPlayer player, List<BlockPos> blocks,
                                     BlockPos origin, int perTick, boolean thenDecayLeaves) {
        // Lowest blocks first, then nearest to the origin by squared distance, so a felled tree
        // comes down from its base upward.
        blocks.sort(Comparator.<BlockPos>comparingInt(BlockPos::getY)
                .thenComparingDouble(pos -> pos.distSqr(origin)));
        Deque<BlockPos> queue = new ArrayDeque<>(blocks);
        // The held item is captured now; switching to a different item later stops the chain.
        Item tool = player.getMainHandItem().getItem();

        Tasks.repeat(() -> {
            for (int i = 0; i < perTick && !queue.isEmpty(); i++) {
                // Returning false also skips the leaf decay below, so an interrupted felling
                // schedules none.
                if (player.isRemoved() || player.level() != level
                        || !player.getMainHandItem().is(tool)) {
                    return false; // Disconnected or swapped the tool mid-action.
                }
                BlockPos pos = queue.poll();
                chainBreaking = true;
                try {
                    // Breaking through the player's game mode treats each block as a player break,
                    // including drops, tool wear and the break event the flag marks.
                    player.gameMode.destroyBlock(pos);
                } finally {
                    chainBreaking = false;
                }
            }
            // This also runs when the list started empty, scheduling decay on the first pass.
            if (queue.isEmpty() && thenDecayLeaves
                    && WorldParams.isActive(level, Parameters.FAST_LEAF_DECAY)) {
                Tasks.later(10, () -> decayLeaves(level, origin));
            }
            // True while blocks remain, false once the queue is used up.
            return !queue.isEmpty();
        });
    }

    /**
     * Breadth-first search over all 26 neighbours that returns at most limit positions, origin
     * included; the origin is added without testing match, and at limit 1 nothing else is visited.
     */
    private static Set<BlockPos> connected(ServerLevel level, BlockPos origin,
                                           Predicate<BlockState> match, int limit) {
        Set<BlockPos> result = new HashSet<>();
        Deque<BlockPos> open = new ArrayDeque<>();
        open.add(origin.immutable());
        result.add(origin.immutable());
        while (!open.isEmpty() && result.size() < limit) {
            BlockPos current = open.poll();
            for (BlockPos near : BlockPos.betweenClosed(
                    current.offset(-1, -1, -1), current.offset(1, 1, 1))) {
                if (result.size() >= limit) break;
                // betweenClosed reuses one mutable position, so each candidate is copied before it
                // is stored.
                BlockPos candidate = near.immutable();
                if (!result.contains(candidate) && match.test(level.getBlockState(candidate))) {
                    result.add(candidate);
                    open.add(candidate);
                }
            }
        }
        return result;
    }

    /** Gradually removes leaves far from any remaining log. */
    private static void decayLeaves(ServerLevel level, BlockPos around) {
        List<BlockPos> loose = new ArrayList<>();
        // Scans a box 15 wide, 15 deep and 17 high, from 4 below to 12 above the broken log.
        for (BlockPos pos : BlockPos.betweenClosed(
                around.offset(-7, -4, -7), around.offset(7, 12, 7))) {
            BlockState state = level.getBlockState(pos);
            // Only natural leaves at the largest distance value, which marks leaves no longer
            // supported by a log, are taken.
            if (state.getBlock() instanceof LeavesBlock
                    && !state.getValue(LeavesBlock.PERSISTENT)
                    && state.getValue(LeavesBlock.DISTANCE) >= 7) {
                loose.add(pos.immutable());
            }
        }
        for (BlockPos pos : loose) {
            // Each leaf goes after a random delay of 5 to 64 ticks, and is checked again because
            // the block may have changed since the scan.
            Tasks.later(5 + level.random.nextInt(60), () -> {
                BlockState state = level.getBlockState(pos);
                if (state.getBlock() instanceof LeavesBlock
                        && !state.getValue(LeavesBlock.PERSISTENT)
                        && state.getValue(LeavesBlock.DISTANCE) >= 7) {
                    // Drops are spawned from the state read before removal.
                    Block.dropResources(state, level, pos);
                    level.removeBlock(pos, false);
                    level.levelEvent(2001, pos, Block.getId(state));
                }
            });
        }
    }

    @SubscribeEvent
    public static void onCropGrow(CropGrowEvent.Pre event) {
        if (!(event.getLevel() instanceof CoWorldLevel level)) return;
        if (WorldParams.isActive(level, Parameters.FAST_CROPS)
                && event.getResult() == CropGrowEvent.Pre.Result.DEFAULT) {
            // A value of 200 gives 0.08 * (2 - 1) = 0.08, an 8% chance per growth check; at 100
            // the chance is 0 and growth is never forced.
            float chance = 0.08F * (WorldParams.value(level, Parameters.FAST_CROPS) / 100f - 1f);
            if (level.random.nextFloat() < chance) {
                event.setResult(CropGrowEvent.Pre.Result.GROW);
            }
        }
    }
}
