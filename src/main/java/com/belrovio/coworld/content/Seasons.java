package com.belrovio.coworld.content;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/**
 * Seasons: the day counter turned into four repeating phases.
 *
 * A season lasts N days (the "Seasons" parameter in days) and cycles
 * spring → summer → autumn → winter. The phase is computed from the day time;
 * the last seen season and day are stored only to detect changes and re-publish.
 *
 * Effects: winter now and then starts a storm; spring and summer melt snow and
 * ice near players where the biome is too warm for snow; crops grow faster in
 * spring, slower in autumn and much slower in winter.
 */
@EventBusSubscriber(modid = "coworld")
public final class Seasons {
    public static final int SPRING = 0;
    public static final int SUMMER = 1;
    public static final int AUTUMN = 2;
    public static final int WINTER = 3;
    private static final String[] NAMES = {"spring", "summer", "autumn", "winter"};

    private Seasons() {
    }

    /** Season length in days; 0 = seasons are off. */
    public static int length(WorldGroup group) {
        return group.params().isActive(Parameters.SEASONS) ? group.params().value(Parameters.SEASONS) : 0;
    }

    /** The current season of the group, or -1 when seasons are off. */
    public static int season(WorldGroup group) {
        int length = length(group);
        if (length <= 0) {
            return -1;
        }
        long day = group.levelData().getDayTime() / 24000L;
        // Example: length 7 on day 30 gives 30 / 7 = 4, and 4 % 4 = 0, spring; dayInSeason is 30 %
        // 7 = 2.
        return (int) ((day / length) % 4);
    }

    /** Day within the current season (0-based). */
    public static int dayInSeason(WorldGroup group) {
        int length = length(group);
        if (length <= 0) {
            return 0;
        }
        return (int) ((group.levelData().getDayTime() / 24000L) % length);
    }

    public static String name(int season) {
        // season must be 0-3; -1 throws ArrayIndexOutOfBoundsException.
        return NAMES[season];
    }

    public static void tickWorld(WorldGroup group) {
        int season = season(group);
        CompoundTag custom = group.levelData().custom();
        // -2 marks never stored, distinct from -1 (seasons off), so the first tick of a world does
        // not announce.
        int stored = custom.contains("Season") ? custom.getInt("Season") : -2;
        int day = dayInSeason(group);
        if (season != stored || custom.getInt("SeasonDay") != day) {
            // Announces only a real change into an active season. Switching seasons off is silent;
            // switching them on announces.
            boolean changed = season != stored && stored != -2 && season >= 0;
            custom.putInt("Season", season);
            custom.putInt("SeasonDay", day);
            NightEvents.syncAmbience(group); // tell clients the new phase
            if (changed) {
                announce(group, season);
            }
        }
        if (season < 0) {
            return;
        }

        CoWorldLevel overworld = group.overworld();
        long gameTime = group.levelData().getGameTime();
        // Winter: once a minute, a 1 in 4 chance to start a storm when it isn't raining.
        if (season == WINTER && gameTime / 20L % 60L == 0L
                && !group.params().isActive(Parameters.NO_WEATHER) && !overworld.isRaining()
                && overworld.random.nextInt(4) == 0) {
            // Rain, not thunder, for 3600-9599 ticks, about 3 to 8 minutes.
            overworld.setWeatherParameters(0, 3600 + overworld.random.nextInt(6000), true, false);
        }
        // Spring and summer melt snow and ice around players.
        if ((season == SPRING || season == SUMMER) && gameTime / 20L % 5L == 0L) {
            meltAroundPlayers(group);
        }
    }

    private static void announce(WorldGroup group, int season) {
        ChatFormatting color = switch (season) {
            case SPRING -> ChatFormatting.GREEN;
            case SUMMER -> ChatFormatting.YELLOW;
            case AUTUMN -> ChatFormatting.GOLD;
            default -> ChatFormatting.AQUA;
        };
        Chat.forWorld(group.overworld(), player -> {
            Chat.title(player, Component.translatable("coworld.season.arrives." + name(season))
                            .withStyle(color, ChatFormatting.BOLD),
                    Component.translatable("coworld.season.hint." + name(season)).withStyle(ChatFormatting.GRAY),
                    20, 60, 20);
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.AMBIENT, 0.8f,
                    season == WINTER ? 0.6f : 1.2f);
        });
    }

    private static void meltAroundPlayers(WorldGroup group) {
        CoWorldLevel level = group.overworld();
        for (ServerPlayer player : level.players()) {
            for (int i = 0; i < 40; i++) {
                // nextInt(65) - 32 spans -32..32, a 65 × 65 square.
                int x = player.getBlockX() + level.random.nextInt(65) - 32;
                int z = player.getBlockZ() + level.random.nextInt(65) - 32;
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                // top is the first position above the heightmap, where a snow layer sits; the ice
                // check looks one block lower.
                BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
                BlockState atTop = level.getBlockState(top);
                BlockState below = level.getBlockState(top.below());
                // Melt snow layers and surface ice only where the biome is too warm to snow.
                if (atTop.is(Blocks.SNOW)
                        && !level.getBiome(top).value().coldEnoughToSnow(top)) {
                    level.removeBlock(top, false);
                } else if (below.is(Blocks.ICE)
                        && !level.getBiome(top.below()).value().coldEnoughToSnow(top.below())) {
                    level.setBlockAndUpdate(top.below(), Blocks.WATER.defaultBlockState());
                }
            }
        }
    }

    @SubscribeEvent
    public static void onCropGrow(CropGrowEvent.Pre event) {
        if (!(event.getLevel() instanceof CoWorldLevel level)) {
            return;
        }
        WorldGroup group = CoWorldManager.groupOf(level);
        // A level outside any group, or with seasons off, leaves growth to vanilla.
        int season = group == null ? -1 : season(group);
        // Spring quickens growth, autumn slows it, winter barely lets it grow;
        // every skipped chance lets vanilla decide.
        if (event.getResult() != CropGrowEvent.Pre.Result.DEFAULT) {
            return;
        }
        switch (season) {
            case SPRING -> {
                // Spring forces growth on 5% of chances that vanilla might have refused; summer is
                // unchanged.
                if (level.random.nextFloat() < 0.05f) {
                    event.setResult(CropGrowEvent.Pre.Result.GROW);
                }
            }
            case AUTUMN -> {
                // Autumn blocks 30%, leaving 70% of the vanilla rate.
                if (level.random.nextFloat() < 0.3f) {
                    event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
                }
            }
            case WINTER -> {
                // Winter blocks 80%, leaving 20%.
                if (level.random.nextFloat() < 0.8f) {
                    event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
                }
            }
            default -> {
            }
        }
    }
}
