package com.belrovio.coworld.content;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * The grave a dead player leaves under the {@code grave} parameter: their drops and experience go
 * into it instead of onto the ground. Right-clicking it opens it ({@link GraveBlockEntity#open}).
 */
@EventBusSubscriber(modid = "coworld")
public class GraveBlock extends Block implements EntityBlock {

    /**
     * Per player, what the first event of a death leaves the other, whichever comes first (NeoForge
     * posts the experience first): the grave the drops filled (null for none), or the experience.
     */
    private static final Map<UUID, BlockPos> PENDING_XP = new HashMap<>();
    private static final Map<UUID, Integer> HELD_XP = new HashMap<>();

    public GraveBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GraveBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof GraveBlockEntity grave) {
            grave.open(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    /** Low priority, so drops other listeners removed or cancelled stay out of the grave. */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        if (!WorldParams.isActive(level, Parameters.GRAVE)) return;
        Integer held = HELD_XP.remove(player.getUUID());
        BlockPos pos = spot(level, player.blockPosition());
        if (event.isCanceled() || event.getDrops().isEmpty()
                || !level.setBlockAndUpdate(pos, CoWorldContent.GRAVE.get().defaultBlockState())
                || !(level.getBlockEntity(pos) instanceof GraveBlockEntity grave)) {
            if (held != null) ExperienceOrb.award(level, player.position(), held);
            else PENDING_XP.put(player.getUUID(), null);
            return;
        }
        List<ItemStack> stacks = event.getDrops().stream().map(ItemEntity::getItem).toList();
        grave.fill(player, stacks, level.getGameTime());
        if (held != null) grave.addExperience(held);
        else PENDING_XP.put(player.getUUID(), pos);
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    static void onExperience(LivingExperienceDropEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !WorldParams.isActive(player.level(), Parameters.GRAVE)) return;
        if (!PENDING_XP.containsKey(player.getUUID())) {
            HELD_XP.put(player.getUUID(), event.getDroppedExperience());
        } else {
            BlockPos pos = PENDING_XP.remove(player.getUUID());
            if (pos == null || !(player.level().getBlockEntity(pos) instanceof GraveBlockEntity grave)) return;
            grave.addExperience(event.getDroppedExperience());
        }
        event.setDroppedExperience(0);
    }

    /** The death position inside the build height, moved up past anything that can't be replaced. */
    private static BlockPos spot(ServerLevel level, BlockPos death) {
        int y = Math.max(level.getMinBuildHeight() + 1, Math.min(death.getY(), level.getMaxBuildHeight() - 1));
        BlockPos pos = new BlockPos(death.getX(), y, death.getZ());
        while (!level.getBlockState(pos).canBeReplaced() && pos.getY() < level.getMaxBuildHeight() - 1) {
            pos = pos.above();
        }
        return pos;
    }
}
