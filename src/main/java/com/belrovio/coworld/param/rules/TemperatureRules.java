package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.content.Seasons;
import com.belrovio.coworld.net.TemperaturePayload;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.PlayerWorldData;
import com.belrovio.coworld.world.WorldGroup;
import com.belrovio.coworld.world.WorldRole;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code temperature}: a body temperature (0 freezing, 50 comfortable, 100 heat stroke) that drifts
 * toward what the surroundings give, sent to the client's thermometer once a second; at 10 and
 * below it freezes the player, at 90 and above it burns them.
 */
@EventBusSubscriber(modid = "coworld")
public final class TemperatureRules {

    private static final String BODY = "Temperature";
    /** Players whose client shows a reading, so the gauge is cleared once when it no longer applies. */
    private static final Set<UUID> SHOWN = new HashSet<>();

    private TemperatureRules() {}

    /** What the player's surroundings would bring the body to, 0-100. */
    static int surroundings(ServerPlayer player) {
        Level level = player.level();
        WorldRole role = CoWorldManager.roleOf(level);
        if (role == WorldRole.NETHER) return 90;
        if (role == WorldRole.END) return 20;
        BlockPos pos = player.blockPosition();
        // Plains (0.8) feel comfortable, deserts (2.0) hot, snowy biomes (0.0 and below) cold.
        float target = 50 + (level.getBiome(pos).value().getTemperature(pos) - 0.8F) * 25;
        WorldGroup group = CoWorldManager.groupOf(level);
        int season = group != null ? Seasons.season(group) : -1;
        if (season == Seasons.SUMMER) target += 10;
        else if (season == Seasons.WINTER) target -= 15;
        // Thin cold air high up.
        target -= Math.max(0, pos.getY() - 100) / 4F;
        if (player.isInWater()) target -= 15;
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-3, -2, -3), pos.offset(3, 2, 3))) {
            BlockState state = level.getBlockState(near);
            if (state.is(Blocks.FIRE) || state.is(Blocks.LAVA) || state.is(Blocks.MAGMA_BLOCK)) {
                target += 20;
                break;
            }
        }
        return Mth.clamp(Math.round(target), 0, 100);
    }

    @SubscribeEvent
    static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
        if (!WorldParams.isActive(player.level(), Parameters.TEMPERATURE)) {
            // Off here, or the player left for a world without it: the gauge goes away once.
            if (SHOWN.remove(player.getUUID())) PacketDistributor.sendToPlayer(player, new TemperaturePayload(-1, 0));
            return;
        }
        CompoundTag data = PlayerWorldData.get(player);
        int body = data.contains(BODY) ? data.getInt(BODY) : 50;
        int target = surroundings(player);
        // Two degrees a second at most: the body warms up and cools down slowly.
        body += Mth.clamp(target - body, -2, 2);
        data.putInt(BODY, body);
        // At the thermometer's danger marks: the cold freezes as powder snow does, the heat burns.
        if (body <= 10) {
            player.setTicksFrozen(player.getTicksRequiredToFreeze());
            player.hurt(player.damageSources().freeze(), 1);
        } else if (body >= 90) {
            player.hurt(player.damageSources().onFire(), 1);
        }
        SHOWN.add(player.getUUID());
        PacketDistributor.sendToPlayer(player, new TemperaturePayload(body, Integer.signum(target - body)));
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        SHOWN.remove(event.getEntity().getUUID());
    }
}
