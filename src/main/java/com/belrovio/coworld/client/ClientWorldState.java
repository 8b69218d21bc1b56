package com.belrovio.coworld.client;

import com.belrovio.coworld.net.WorldAmbiencePayload;
import com.belrovio.coworld.net.WorldStatePayload;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.WorldParameter;

import net.minecraft.network.chat.Component;

/**
 * The client's mirror of server state: which CoWorld the player is in, which parameters are
 * active, the world ambience, and when the arrival banner started.
 */
public final class ClientWorldState {
    /**
     * "hub" doubles as the default id; worldName() gives it a translated name instead of
     * displayName.
     */
    private static String worldId = "hub";
    private static String displayName = "";
    private static ParamValues params = ParamValues.EMPTY;
    private static long bannerStart;
    private static boolean bannerPending;
    private static WorldAmbiencePayload ambience = WorldAmbiencePayload.NONE;
    private static float bloodBlend;   // eased toward the Blood Moon flag, never a snap

    private ClientWorldState() {}

    static void update(WorldStatePayload payload) {
        // Compared before overwriting. Only a change of world id restarts the banner, so resends
        // for the same world leave it running.
        boolean arrived = !payload.worldId().equals(worldId);
        worldId = payload.worldId();
        displayName = payload.displayName();
        params = payload.params();
        // bannerStart stays 0 until bannerStart(true) stamps it on the first visible frame.
        if (arrived) { bannerStart = 0; bannerPending = true; }
    }

    static void updateAmbience(WorldAmbiencePayload payload) { ambience = payload; }

    public static WorldAmbiencePayload ambience() { return ambience; }

    /** The Blood Moon's sky tint, smoothed across the incoming packet flips. */
    public static float bloodMoon(float partialTick) { return bloodBlend; }

    /** Per client tick: moves the Blood Moon blend toward its target by at most 0.01. */
    public static void tickAmbience() {
        float target = ambience.bloodMoon() ? 1F : 0F;
        // The step is min(distance, 0.01), so it never overshoots 0 or 1. For example, 0.995
        // heading to 1 steps 0.005, and a full fade from 0 takes 100 ticks.
        bloodBlend += Math.signum(target - bloodBlend) * Math.min(
                Math.abs(target - bloodBlend), 0.01F);
    }

    public static void reset() {
        ambience = WorldAmbiencePayload.NONE;
        bloodBlend = 0F;
        // Same defaults as at class load.
        worldId = "hub"; displayName = ""; params = ParamValues.EMPTY;
        bannerStart = 0; bannerPending = false;
    }

    public static String worldId() { return worldId; }

    public static Component worldName() {
        return "hub".equals(worldId)
                ? Component.translatable("coworld.hub.name")
                : Component.literal(displayName);
    }

    public static ParamValues params() { return params; }

    public static boolean isActive(WorldParameter param) { return params.isActive(param); }

    /**
     * The banner's epoch-ms. After an arrival, the epoch is only taken on the first call where the
     * world is visible, so the banner's time does not run out before it can show.
     */
    static long bannerStart(boolean worldVisible) {
        if (bannerPending && worldVisible) {
            bannerPending = false;
            bannerStart = System.currentTimeMillis();
        }
        return bannerStart;
    }
}
