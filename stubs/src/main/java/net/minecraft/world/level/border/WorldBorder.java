// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.border.WorldBorder): a square border with centre, size (lerped over real time) and listeners.
package net.minecraft.world.level.border;

import com.mojang.serialization.Dynamic;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * The box from getMinX to getMaxZ is the centre plus or minus half the size with no limit here,
 * unlike Minecraft, which clamps each edge to plus or minus absoluteMaxSize.
 */
public class WorldBorder {
    public static final double MAX_SIZE = 5.999997E7F;
    public static final Settings DEFAULT_SETTINGS = new Settings(0.0, 0.0, 0.2, 5.0, 5, 15, MAX_SIZE, 0L, 0.0);

    private final List<BorderChangeListener> listeners = new ArrayList<>();
    private double centerX;
    private double centerZ;
    private double damagePerBlock = 0.2;
    private double damageSafeZone = 5.0;
    private int warningTime = 15;
    private int warningBlocks = 5;
    private int absoluteMaxSize = 29999984;
    private double fromSize = MAX_SIZE;
    private double toSize = MAX_SIZE;
    private long lerpStart;
    private long lerpDuration;

    public void addListener(BorderChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BorderChangeListener listener) {
        listeners.remove(listener);
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
        for (BorderChangeListener l : List.copyOf(listeners)) {
            l.onBorderCenterSet(this, x, z);
        }
    }

    public double getSize() {
        long remaining = getLerpRemainingTime();
        if (remaining <= 0) {
            return toSize;
        }
        double progress = 1.0 - (double) remaining / lerpDuration;
        return fromSize + (toSize - fromSize) * progress;
    }

    public double getLerpTarget() {
        return toSize;
    }

    public long getLerpRemainingTime() {
        return Math.max(0L, lerpStart + lerpDuration - System.currentTimeMillis());
    }

    public double getLerpSpeed() {
        return lerpDuration <= 0 ? 0.0 : Math.abs(fromSize - toSize) / lerpDuration;
    }

    public void setSize(double size) {
        fromSize = size;
        toSize = size;
        lerpDuration = 0L;
        for (BorderChangeListener l : List.copyOf(listeners)) {
            l.onBorderSizeSet(this, size);
        }
    }

    /**
     * Equal from and to still start a timed lerp here, so getLerpRemainingTime counts down;
     * Minecraft treats that case as a static border with no remaining time.
     */
    public void lerpSizeBetween(double from, double to, long millis) {
        fromSize = from;
        toSize = to;
        lerpStart = System.currentTimeMillis();
        lerpDuration = millis;
        for (BorderChangeListener l : List.copyOf(listeners)) {
            l.onBorderSizeLerping(this, from, to, millis);
        }
    }

    public double getMinX() {
        return centerX - getSize() / 2.0;
    }

    public double getMaxX() {
        return centerX + getSize() / 2.0;
    }

    public double getMinZ() {
        return centerZ - getSize() / 2.0;
    }

    public double getMaxZ() {
        return centerZ + getSize() / 2.0;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds((double) pos.getX(), (double) pos.getZ());
    }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public BlockPos clampToBounds(double x, double y, double z) {
        return BlockPos.containing(net.minecraft.util.Mth.clamp(x, getMinX(), getMaxX() - 1.0), y,
                net.minecraft.util.Mth.clamp(z, getMinZ(), getMaxZ() - 1.0));
    }

    public double getDistanceToBorder(double x, double z) {
        return Math.min(Math.min(x - getMinX(), getMaxX() - x), Math.min(z - getMinZ(), getMaxZ() - z));
    }

    public int getAbsoluteMaxSize() {
        return absoluteMaxSize;
    }

    public void setAbsoluteMaxSize(int size) {
        absoluteMaxSize = size;
    }

    public double getDamagePerBlock() {
        return damagePerBlock;
    }

    public void setDamagePerBlock(double value) {
        damagePerBlock = value;
        for (BorderChangeListener l : List.copyOf(listeners)) {
            l.onBorderSetDamagePerBlock(this, value);
        }
    }

    public double getDamageSafeZone() {
        return damageSafeZone;
    }

    public void setDamageSafeZone(double value) {
        damageSafeZone = value;
        for (BorderChangeListener l : List.copyOf(listeners)) {
            l.onBorderSetDamageSafeZOne(this, value);
        }
    }

    public int getWarningTime() {
        return warningTime;
    }

    public void setWarningTime(int value) {
        warningTime = value;
        for (BorderChangeListener l : List.copyOf(listeners)) {
            l.onBorderSetWarningTime(this, value);
        }
    }

    public int getWarningBlocks() {
        return warningBlocks;
    }

    public void setWarningBlocks(int value) {
        warningBlocks = value;
        for (BorderChangeListener l : List.copyOf(listeners)) {
            l.onBorderSetWarningBlocks(this, value);
        }
    }

    public Settings createSettings() {
        return new Settings(centerX, centerZ, damagePerBlock, damageSafeZone, warningBlocks, warningTime,
                getSize(), getLerpRemainingTime(), getLerpTarget());
    }

    public void applySettings(Settings settings) {
        setCenter(settings.getCenterX(), settings.getCenterZ());
        setDamagePerBlock(settings.getDamagePerBlock());
        setDamageSafeZone(settings.getSafeZone());
        setWarningBlocks(settings.getWarningBlocks());
        setWarningTime(settings.getWarningTime());
        if (settings.getSizeLerpTime() > 0L) {
            lerpSizeBetween(settings.getSize(), settings.getSizeLerpTarget(), settings.getSizeLerpTime());
        } else {
            setSize(settings.getSize());
        }
    }

    public static class Settings {
        private final double centerX;
        private final double centerZ;
        private final double damagePerBlock;
        private final double safeZone;
        private final int warningBlocks;
        private final int warningTime;
        private final double size;
        private final long sizeLerpTime;
        private final double sizeLerpTarget;

        public Settings(double centerX, double centerZ, double damagePerBlock, double safeZone, int warningBlocks,
                        int warningTime, double size, long sizeLerpTime, double sizeLerpTarget) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.damagePerBlock = damagePerBlock;
            this.safeZone = safeZone;
            this.warningBlocks = warningBlocks;
            this.warningTime = warningTime;
            this.size = size;
            this.sizeLerpTime = sizeLerpTime;
            this.sizeLerpTarget = sizeLerpTarget;
        }

        public double getCenterX() { return centerX; }
        public double getCenterZ() { return centerZ; }
        public double getDamagePerBlock() { return damagePerBlock; }
        public double getSafeZone() { return safeZone; }
        public int getWarningBlocks() { return warningBlocks; }
        public int getWarningTime() { return warningTime; }
        public double getSize() { return size; }
        public long getSizeLerpTime() { return sizeLerpTime; }
        public double getSizeLerpTarget() { return sizeLerpTarget; }

        /** Reads the Border* keys of a compound; missing keys keep the defaults' values. */
        public static Settings read(Dynamic<?> dynamic, Settings defaults) {
            // Anything but a CompoundTag gives the defaults here, and the centre is taken
            // unclamped; Minecraft reads each key through the Dynamic in any format and clamps the
            // centre to plus or minus 2.9999984E7.
            if (!(dynamic.getValue() instanceof CompoundTag tag)) {
                return defaults;
            }
            return new Settings(
                    tag.contains("BorderCenterX") ? tag.getDouble("BorderCenterX") : defaults.centerX,
                    tag.contains("BorderCenterZ") ? tag.getDouble("BorderCenterZ") : defaults.centerZ,
                    tag.contains("BorderDamagePerBlock") ? tag.getDouble("BorderDamagePerBlock") : defaults.damagePerBlock,
                    tag.contains("BorderSafeZone") ? tag.getDouble("BorderSafeZone") : defaults.safeZone,
                    tag.contains("BorderWarningBlocks") ? (int) tag.getDouble("BorderWarningBlocks") : defaults.warningBlocks,
                    tag.contains("BorderWarningTime") ? (int) tag.getDouble("BorderWarningTime") : defaults.warningTime,
                    tag.contains("BorderSize") ? tag.getDouble("BorderSize") : defaults.size,
                    tag.contains("BorderSizeLerpTime") ? tag.getLong("BorderSizeLerpTime") : defaults.sizeLerpTime,
                    tag.contains("BorderSizeLerpTarget") ? tag.getDouble("BorderSizeLerpTarget") : defaults.sizeLerpTarget);
        }

        public void write(CompoundTag tag) {
            tag.putDouble("BorderCenterX", centerX);
            tag.putDouble("BorderCenterZ", centerZ);
            tag.putDouble("BorderSize", size);
            tag.putLong("BorderSizeLerpTime", sizeLerpTime);
            tag.putDouble("BorderSafeZone", safeZone);
            tag.putDouble("BorderDamagePerBlock", damagePerBlock);
            tag.putDouble("BorderSizeLerpTarget", sizeLerpTarget);
            tag.putDouble("BorderWarningBlocks", warningBlocks);
            tag.putDouble("BorderWarningTime", warningTime);
        }
    }
}
