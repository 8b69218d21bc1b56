package com.belrovio.coworld.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * World-wide sky state, with the season strip riding along.
 *
 * @param bloodMoon  whether the blood moon is up
 * @param season     season index, or -1 when there is no season ({@link #NONE})
 * @param seasonDay  which day of {@code seasonDays} we are on
 * @param seasonDays length of the season in days, 0 when there is no season
 */
public record WorldAmbiencePayload(boolean bloodMoon, int season, int seasonDay, int seasonDays)
        implements CustomPacketPayload {

    /**
     * Season -1 as a VAR_INT costs 5 bytes, the most a VAR_INT takes. seasonDays is 0 here, so
     * anything dividing seasonDay by seasonDays must check for it first.
     */
    public static final WorldAmbiencePayload NONE = new WorldAmbiencePayload(false, -1, 0, 0);

    public static final Type<WorldAmbiencePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "ambience"));

    /**
     * Field order is the wire order: bloodMoon, season, seasonDay, seasonDays.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldAmbiencePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, WorldAmbiencePayload::bloodMoon,
                    ByteBufCodecs.VAR_INT, WorldAmbiencePayload::season,
                    ByteBufCodecs.VAR_INT, WorldAmbiencePayload::seasonDay,
                    ByteBufCodecs.VAR_INT, WorldAmbiencePayload::seasonDays,
                    WorldAmbiencePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
