// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.GameRules): named boolean/integer rules, saved as strings.
package net.minecraft.world.level;

import com.mojang.serialization.Dynamic;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Function<GameRules, ? extends Value<?>>> DEFAULTS = new LinkedHashMap<>();

    /**
     * These defaults match the game's, which defines many more rules; only the ones listed here
     * exist in this stub.
     */
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = bool("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = bool("mobGriefing", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = bool("showDeathMessages", true);
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = bool("naturalRegeneration", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle", true);
    public static final Key<BooleanValue> RULE_ANNOUNCE_ADVANCEMENTS = bool("announceAdvancements", true);
    public static final Key<BooleanValue> RULE_DOINSOMNIA = bool("doInsomnia", true);
    public static final Key<BooleanValue> RULE_DO_PATROL_SPAWNING = bool("doPatrolSpawning", true);
    public static final Key<BooleanValue> RULE_DO_TRADER_SPAWNING = bool("doTraderSpawning", true);
    public static final Key<BooleanValue> RULE_FALL_DAMAGE = bool("fallDamage", true);
    public static final Key<IntegerValue> RULE_RANDOMTICKING = integer("randomTickSpeed", 3);
    public static final Key<IntegerValue> RULE_SPAWN_RADIUS = integer("spawnRadius", 10);
    public static final Key<IntegerValue> RULE_PLAYERS_SLEEPING_PERCENTAGE = integer("playersSleepingPercentage", 100);

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        DEFAULTS.forEach((key, factory) -> rules.put(key, factory.apply(this)));
    }

    /** Reads the rules from a compound of id to string value; missing ones keep their defaults. */
    public GameRules(Dynamic<?> dynamic) {
        this();
        // Only a Dynamic wrapping a CompoundTag is read here; the game reads each rule's string
        // through the Dynamic itself, whatever its format.
        if (dynamic.getValue() instanceof CompoundTag tag) {
            for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) {
                if (tag.contains(e.getKey().getId())) {
                    e.getValue().deserialize(tag.getString(e.getKey().getId()));
                }
            }
        }
    }

    private static Key<BooleanValue> bool(String id, boolean value) {
        Key<BooleanValue> key = new Key<>(id);
        DEFAULTS.put(key, rules -> new BooleanValue(value));
        return key;
    }

    private static Key<IntegerValue> integer(String id, int value) {
        Key<IntegerValue> key = new Key<>(id);
        DEFAULTS.put(key, rules -> new IntegerValue(value));
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((key, value) -> tag.putString(key.getId(), value.serialize()));
        return tag;
    }

    public GameRules copy() {
        GameRules copy = new GameRules();
        copy.assignFrom(this, null);
        return copy;
    }

    public void assignFrom(GameRules other, @Nullable MinecraftServer server) {
        for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) {
            // Copies each rule through its string form and runs no change callbacks, unlike the
            // game.
            e.getValue().deserialize(other.rules.get(e.getKey()).serialize());
        }
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        public Key(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected abstract void deserialize(String value);

        public abstract String serialize();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, @Nullable MinecraftServer server) {
            // The server is ignored here; the game also runs the rule's change callback with it.
            this.value = value;
        }

        @Override
        protected void deserialize(String value) {
            this.value = Boolean.parseBoolean(value);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        public void set(int value, @Nullable MinecraftServer server) {
            // The server is ignored here; the game also runs the rule's change callback with it.
            this.value = value;
        }

        @Override
        protected void deserialize(String value) {
            try {
                this.value = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                // keeps the old value, as the game does
            }
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }
    }
}
