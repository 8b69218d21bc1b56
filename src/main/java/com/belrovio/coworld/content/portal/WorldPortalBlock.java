package com.belrovio.coworld.content.portal;

import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldAccess;
import com.belrovio.coworld.world.WorldTravel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A portal block wired to a world ({@link WorldPortalBlockEntity}): a player walking into it is
 * sent there through the world's own travel and access rules.
 */
public class WorldPortalBlock extends Block implements EntityBlock {

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /** Ticks before the same player is sent again, so standing in the portal does not loop. */
    private static final long COOLDOWN_TICKS = 60;

    /**
     * Server tick of each player's last use, so a refusal is not repeated every tick either; one
     * clock for all levels. Kept per player object, so a new session (counting anew) starts afresh.
     */
    private static final Map<ServerPlayer, Long> LAST_USE = new WeakHashMap<>();

    public WorldPortalBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorldPortalBlockEntity(pos, state);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(entity instanceof ServerPlayer player)
                || !(level.getBlockEntity(pos) instanceof WorldPortalBlockEntity portal)) return;
        String target = portal.target();
        long now = player.server.getTickCount();
        Long last = LAST_USE.get(player);
        if (target.isEmpty() || last != null && now - last < COOLDOWN_TICKS) return;
        LAST_USE.put(player, now);
        if (target.equals(CoWorldManager.worldIdOf(level))) return;
        if (!CoWorldManager.exists(target) && !CoWorldManager.HUB.equals(target)) {
            Chat.actionBar(player, Component.translatable("commands.coworld.unknown", target).withStyle(ChatFormatting.RED));
            return;
        }
        Component refusal = WorldAccess.refusal(player, target);
        if (refusal != null) {
            Chat.actionBar(player, refusal.copy().withStyle(ChatFormatting.RED));
            return;
        }
        WorldTravel.sendTo(player, target);
    }
}
