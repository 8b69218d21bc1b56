/*
 * Seeds coin-ore veins into chunks of CoWorld overworld levels the first time they are generated,
 * and defines the coin item that turns a held stack into ECU balance. onChunkLoad checks the
 * new-chunk flag, the world role and the COIN_ORE parameter, then defers a random walk to
 * Build.whenReady. The walk stores the rollLevel result on every ore block it places. All
 * randomness comes from the level's own random source. CoinItem acts only on the server and asks
 * Economy both whether currency exists in the level and to credit the amount.
 */
package com.belrovio.coworld.content;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.content.economy.Economy;
import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.WorldRole;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Generates coin-ore veins in newly created overworld chunks and provides the coin item
 * that is deposited into the ECU balance.
 */
@EventBusSubscriber(modid = "coworld")
public final class CoinOre {
    private CoinOre() {}

    /** Rolls a vein level from 1 to 5, weighted toward low levels. */
    public static int rollLevel(RandomSource random) {
        // This is a half-normal draw. floor(g*1.5) maps g below 0.67 to level 1 (about 50%), below
        // 1.33 to level 2 (about 32%), below 2 to level 3 (about 14%) and below 2.67 to level 4
        // (about 4%). The clamp puts the remaining under 1% at level 5. For example, g=1.0 gives
        // 1+1=2.
        double g = Math.abs(random.nextGaussian());
        return Mth.clamp(1 + (int) Math.floor(g * 1.5), 1, 5);
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // isNewChunk is true only for freshly generated chunks, so reloading a saved chunk never
        // adds a second vein.
        if (!event.isNewChunk() || !(event.getLevel() instanceof CoWorldLevel cw)) return;
        // Overworld only; the COIN_ORE parameter is the percent chance of a vein in the chunk.
        if (cw.role() != WorldRole.OVERWORLD || !WorldParams.isActive(cw, Parameters.COIN_ORE)) return;
        // nextInt(100) yields 0..99, so a parameter value of 25 gives a 25% chance, 100 or more
        // always passes, and 0 or less never does.
        if (cw.random.nextInt(100) >= WorldParams.value(cw, Parameters.COIN_ORE)) return;
        ChunkPos cp = event.getChunk().getPos();
        // The vein is written in the callback handed to Build.whenReady, not directly inside the
        // load event.
        Build.whenReady(cw, cp, chunk -> {
            RandomSource random = cw.random;
            int lvl = rollLevel(random);
            // The start column is 2..13 blocks into the chunk on x and z, and the height is
            // -50..49.
            BlockPos pos = new BlockPos(cp.getMinBlockX() + 2 + random.nextInt(12),
                    -50 + random.nextInt(100),
                    cp.getMinBlockZ() + 2 + random.nextInt(12));
            // The vein size ranges from 4 to 10 blocks; level 2 with nextInt giving 1 targets 6.
            // The loop gives up after target*4 steps (24 here), even if fewer blocks were
            // replaced.
            int target = 3 + random.nextInt(3) + lvl;
            int placed = 0;
            // Random walk inside the chunk, replacing stone / deepslate with ore
            for (int attempt = 0; attempt < target * 4 && placed < target; attempt++) {
                BlockState current = cw.getBlockState(pos);
                BlockState ore = null;
                if (current.is(BlockTags.STONE_ORE_REPLACEABLES)) ore = CoWorldContent.COIN_ORE.get().defaultBlockState();
                else if (current.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES))
                    ore = CoWorldContent.DEEPSLATE_COIN_ORE.get().defaultBlockState();
                if (ore != null) {
                    // Every block of one vein gets the same rolled LEVEL. UPDATE_CLIENTS sends the
                    // change to clients without neighbour updates.
                    cw.setBlock(pos, ore.setValue(CoinOreBlock.LEVEL, lvl), Block.UPDATE_CLIENTS);
                    placed++;
                }
                BlockPos next = pos.relative(Direction.getRandom(random));
                // A step leaving the chunk column is dropped and pos stays put, so x and z never
                // leave the chunk being loaded; height is not bounded here.
                if (next.getX() >> 4 == cp.x && next.getZ() >> 4 == cp.z) pos = next;
            }
            // pos here is where the walk ended, not where the vein started.
            if (placed > 0) CoWorld.LOGGER.debug("Écu vein of level {} ({} blocks) at {}", lvl, placed, pos);
        });
    }

    /**
     * Right-click deposits the whole stack into the player's ECU balance when the economy is
     * enabled in that level.
     */
    public static class CoinItem extends Item {
        public CoinItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // On the client it reports success without touching the stack; the balance and the
            // stack change only on the server.
            if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);
            if (!Economy.enabled(level)) {
                Chat.actionBar(sp, Component.translatable("coworld.ecu_coin.no_currency")
                        .withStyle(ChatFormatting.RED));
                // Returning fail leaves the stack untouched when the level has no currency.
                return InteractionResultHolder.fail(stack);
            }
            // The count is read before shrink empties the stack, and the same number feeds both
            // the balance change and the message; a stack of 16 passes 16.
            int count = stack.getCount();
            Economy.change(sp, count);
            stack.shrink(count);
            sp.playNotifySound(SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.8F, 1.6F);
            sp.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6F, 1.2F);
            Chat.actionBar(sp, Component.translatable("coworld.ecu_coin.deposited", Economy.format(count)));
            return InteractionResultHolder.consume(stack);
        }
    }
}
