/*
 * Applies the challenge parameters in two ways. A per-player tick handler runs the hazards and the
 * size roll on fixed tick intervals. tickWorld, called for each world group, fires timed events
 * whose next trigger tick is stored in the group's level custom data, and it keeps the current ban
 * enforced. The banned item is kept as an item id string under "BannedItem", written by
 * banRandomItem and read by enforceBan and onPickup. Swaps and chunk decay finish their work later
 * through Tasks callbacks.
 */
package com.belrovio.coworld.param.rules;

import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.util.Tasks;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.PlayerWorldData;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * High-impact party parameters: random size, acid rain, burning sun, random effects,
 * position swap, deadly water, random banned items and chunk decay.
 */
@EventBusSubscriber(modid = "coworld")
public final class ChallengeRules {

    /**
     * Key of the scale modifier, so updateSize can find, replace or remove it; whether it is
     * present also tells whether a size has been rolled yet.
     */
    private static final ResourceLocation SIZE_ID = ResourceLocation.fromNamespaceAndPath("coworld", "random_size");
    /**
     * 600 seconds × 20 ticks = 12000 game ticks between size re-rolls.
     */
    private static final int SIZE_CHANGE_TICKS = 600 * 20;
    private static final int WARNING_SECONDS = 10;

    private ChallengeRules() {
    }

    // --- Per-player ticks: deadly water, acid rain, burning sun, random size ---

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side players are handled; anything else returns at once.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Hazards apply only in a CoWorldLevel, but the size modifier is still re-checked once a
        // second against the player's current level.
        if (!(player.level() instanceof CoWorldLevel level)) {
            // Still manage the size modifier even outside a CoWorld level.
            if (player.tickCount % 20 == 0) updateSize(player);
            return;
        }
        // Creative and spectator players skip every hazard but keep the size handling.
        if (player.isCreative() || player.isSpectator()) {
            if (player.tickCount % 20 == 0) updateSize(player);
            return;
        }
        ParamValues params = WorldParams.of(level);

        // 2 damage every 10 ticks is 4 damage per second while in water or a bubble column.
        if (player.tickCount % 10 == 0 && params.isActive(Parameters.DEADLY_WATER) && player.isInWaterOrBubble()) {
            player.hurt(Damage.source(level, Damage.DEADLY_WATER), 2.0F);
        }

        // Runs once per second; acid rain further narrows this to every other second.
        if (player.tickCount % 20 == 0) {
            BlockPos head = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
            // Acid rain: wears down the helmet, or hurts the player without one.
            if (params.isActive(Parameters.ACID_RAIN) && player.tickCount % 40 == 0
                    && level.isRainingAt(head.above())) {
                // Rain is checked one block above the eye position, so standing under a roof
                // protects; with a helmet the hit costs durability instead of health.
                exposeHead(player, () -> player.hurt(Damage.source(level, Damage.ACID_RAIN), 1.0F));
                level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getEyeY() + 0.3D, player.getZ(),
                        3, 0.2D, 0.1D, 0.2D, 0.01D);
            }
            // Burning sun needs daytime, no rain at the head, open sky and a dry player; a
            // 4-second fire renewed every second keeps the player burning while exposed.
            if (params.isActive(Parameters.BURNING_SUN) && level.isDay() && !level.isRainingAt(head)
                    && level.canSeeSky(head) && !player.isInWaterRainOrBubble()) {
                exposeHead(player, () -> player.igniteForSeconds(4.0F));
            }
            updateSize(player);
        }
    }

    /** Head protection from weather: the helmet absorbs the hit and loses durability, then stops working. */
    private static void exposeHead(ServerPlayer player, Runnable unprotected) {
        // An empty slot or a head item that can't take damage gives no protection, so the hazard
        // runs instead.
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!helmet.isEmpty() && helmet.isDamageableItem()) {
            helmet.hurtAndBreak(1, player, EquipmentSlot.HEAD);
        } else {
            unprotected.run();
        }
    }

    /** Re-rolls a random size periodically and swaps the attribute modifier. */
    private static void updateSize(ServerPlayer player) {
        // Without a scale attribute there is nothing to change.
        AttributeInstance scale = player.getAttribute(Attributes.SCALE);
        if (scale == null) {
            return;
        }
        // When the parameter is off, the modifier is removed so the player returns to base size.
        if (!WorldParams.isActive(player.level(), Parameters.RANDOM_SIZE)) {
            if (scale.getModifier(SIZE_ID) != null) scale.removeModifier(SIZE_ID);
            return;
        }
        CompoundTag data = PlayerWorldData.get(player);
        long now = player.level().getGameTime();
        // No modifier yet means roll now, ignoring any stored NextSize, and report it as growth.
        boolean scheduled = scale.getModifier(SIZE_ID) == null;
        if (scheduled || now >= data.getLong("NextSize")) {
            // Log-uniform size between min and max.
            double min = 0.4D;
            double max = 2.0D;
            // Uniform in log space: ln 0.4 ≈ -0.916 and ln 2 ≈ 0.693, so a draw of 0.5 gives
            // exp(-0.111) ≈ 0.9. About 57% of draws land below 1.
            double size = Math.exp(player.getRandom().nextDouble() * (Math.log(max) - Math.log(min)) + Math.log(min));
            // Compared with the old modifier amount, so this must run before the removal on the
            // next line.
            boolean grew = scheduled || size - 1.0D > scale.getModifier(SIZE_ID).amount();
            scale.removeModifier(SIZE_ID);
            // ADD_MULTIPLIED_BASE with size - 1 multiplies the base scale by size; for example 0.9
            // gives an amount of -0.1. A transient modifier is not saved with the player, so a
            // fresh load has none and triggers an immediate roll.
            scale.addTransientModifier(new AttributeModifier(SIZE_ID, size - 1.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // The next roll time lives in per-player world data, in game ticks.
            data.putLong("NextSize", now + SIZE_CHANGE_TICKS);
            Chat.actionBar(player, Component.translatable(grew ? "coworld.size.grew" : "coworld.size.shrank",
                                    String.format("%.1f", size))
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
            player.playNotifySound(grew ? SoundEvents.PUFFER_FISH_BLOW_UP : SoundEvents.PUFFER_FISH_BLOW_OUT,
                    SoundSource.PLAYERS, 0.8F, 1.0F);
        }
    }

    // --- Periodic party events (per overworld, next-trigger stored in level data) ---

    static void tickWorld(WorldGroup group) {
        ParamValues params = group.params();
        CompoundTag custom = group.levelData().custom();
        long now = group.levelData().getGameTime();

        // The parameter id path both looks up the parameter inside timer and names its "Next_" key
        // in the custom data.
        timer(group, custom, now, params, Parameters.RANDOM_EFFECTS.id().getPath(), ChallengeRules::randomEffects);
        timer(group, custom, now, params, Parameters.POSITION_SWAP.id().getPath(), ChallengeRules::swapPositions);
        timer(group, custom, now, params, Parameters.RANDOM_BANNED_ITEMS.id().getPath(), ChallengeRules::banRandomItem);
        timer(group, custom, now, params, Parameters.CHUNK_DECAY.id().getPath(), ChallengeRules::decayChunk);

        // Enforced on every call; when the parameter is off, the stored ban is dropped.
        if (params.isActive(Parameters.RANDOM_BANNED_ITEMS)) {
            enforceBan(group);
        } else {
            custom.remove("BannedItem");
        }
    }

    private static void timer(WorldGroup group, CompoundTag custom, long now, ParamValues params,
                              String key, Consumer<WorldGroup> action) {
        // Resolves the parameter back from the id path that tickWorld passed.
        WorldParameter parameter = Parameters.get(key);
        String timerKey = "Next_" + key;
        if (!params.isActive(parameter)) {
            custom.remove(timerKey);
            return;
        }
        // The parameter value is in minutes: 5 gives 5 × 60 × 20 = 6000 ticks.
        long interval = params.value(parameter) * 60L * 20L;
        // Clamp scheduled triggers so lowered settings take effect.
        if (!custom.contains(timerKey) || custom.getLong(timerKey) > now + interval) {
            // On first activation, or when the stored trigger lies further out than one interval,
            // the timer is only scheduled, so the event first fires a full interval later. For
            // example, a trigger at now+12000 after lowering to 6000 becomes now+6000.
            custom.putLong(timerKey, now + interval);
            return;
        }
        if (now < custom.getLong(timerKey)) {
            return;
        }
        // The next trigger is counted from now, so time missed while the parameter was off is not
        // made up.
        custom.putLong(timerKey, now + interval);
        action.accept(group);
    }

    /**
     * Builds a fresh list of non-spectator players in the group's world on each call.
     */
    private static List<ServerPlayer> players(WorldGroup group) {
        List<ServerPlayer> out = new ArrayList<>();
        Chat.forWorld(group.overworld(), p -> {
            if (!p.isSpectator()) out.add(p);
        });
        return out;
    }

    /** Effects that random effects never hand out. */
    private static final List<Holder<MobEffect>> EXCLUDED_EFFECTS = List.of(
            MobEffects.BAD_OMEN, MobEffects.TRIAL_OMEN, MobEffects.RAID_OMEN,
            MobEffects.HERO_OF_THE_VILLAGE, MobEffects.CONDUIT_POWER, MobEffects.DOLPHINS_GRACE,
            MobEffects.HEAL, MobEffects.HARM);

    /** Gives every player a random effect for 30 seconds. */
    private static void randomEffects(WorldGroup group) {
        // The pool is rebuilt from the effect registry on each call, minus the exclusions.
        List<Holder<MobEffect>> effects = new ArrayList<>();
        BuiltInRegistries.MOB_EFFECT.holders()
                .filter(holder -> !EXCLUDED_EFFECTS.contains(holder))
                .forEach(effects::add);
        for (ServerPlayer player : players(group)) {
            Holder<MobEffect> effect = effects.get(player.getRandom().nextInt(effects.size()));
            // One chance in four of amplifier 1 (level II).
            int amplifier = player.getRandom().nextInt(4) == 0 ? 1 : 0; // mostly level I
            // 20 × 30 = 600 ticks.
            player.addEffect(new MobEffectInstance(effect, 20 * 30, amplifier));
            boolean beneficial = effect.value().isBeneficial();
            Chat.title(player,
                    Component.translatable("coworld.random_effect.title")
                            .withStyle(beneficial ? ChatFormatting.GREEN : ChatFormatting.DARK_PURPLE),
                    Component.translatable(effect.value().getDescriptionId()).withStyle(ChatFormatting.WHITE),
                    5, 40, 10);
            player.playNotifySound(beneficial ? SoundEvents.BEACON_POWER_SELECT : SoundEvents.ELDER_GUARDIAN_CURSE,
                    SoundSource.PLAYERS, 0.5F, 1.2F);
        }
    }

    /**
     * Swaps everyone around: counts down with a title, captures positions, then
     * teleports all players to another player's spot.
     */
    private static void swapPositions(WorldGroup group) {
        List<ServerPlayer> players = players(group);
        // A swap needs at least two players.
        if (players.size() < 2) {
            return;
        }
        // Countdown warning, then swap after 3s.
        for (int i = 3; i >= 1; i--) {
            // Copied to an effectively final local so each delayed task shows its own number.
            int seconds = i;
            // Titles at 0, 20 and 40 ticks show 3, 2, 1, with pitch rising 0.6, 0.8, 1.0.
            Tasks.later((3 - i) * 20, () -> players.forEach(p -> {
                Chat.title(p, Component.literal(Integer.toString(seconds))
                                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD),
                        Component.translatable("coworld.swap.soon"), 0, 22, 0);
                p.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 0.8F, 0.6F + 0.2F * (3 - seconds));
            }));
        }
        // The swap runs at tick 60, one second after "1" is shown.
        Tasks.later(60, () -> {
            // Players may have left since the countdown started — never shuffle against
            // stale entities.
            List<ServerPlayer> present = players.stream()
                    .filter(p -> !p.isRemoved() && group.contains((ServerLevel) p.level()))
                    .toList();
            if (present.size() < 2) {
                return;
            }
            // Snapshot positions first (they may live in different dimensions), then
            // teleport everyone to another player's snapshot so no one stays unmoved.
            List<double[]> spots = new ArrayList<>();
            List<ServerLevel> levels = new ArrayList<>();
            for (ServerPlayer p : present) {
                spots.add(new double[]{p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot()});
                levels.add((ServerLevel) p.level());
            }
            // The offset is in [1, n-1], so (i + offset) % n never equals i and everyone moves.
            // For example, n = 3 with offset 2 sends 0→2, 1→0 and 2→1.
            int offset = 1 + group.overworld().random.nextInt(present.size() - 1);
            for (int i = 0; i < present.size(); i++) {
                int j = (i + offset) % present.size();
                double[] spot = spots.get(j);
                present.get(i).teleportTo(levels.get(j), spot[0], spot[1], spot[2], (float) spot[3], (float) spot[4]);
                present.get(i).playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8F, 1.0F);
            }
        });
    }

    /** Picks one item currently held by players and bans it for everyone. */
    private static void banRandomItem(WorldGroup group) {
        // Counts are summed, but only the distinct items are used as candidates.
        Map<Item, Integer> held = new HashMap<>();
        for (ServerPlayer player : players(group)) {
            // Only the main inventory list is scanned, so armor and offhand items never become
            // candidates.
            for (ItemStack stack : player.getInventory().items) {
                if (!stack.isEmpty()) {
                    held.merge(stack.getItem(), stack.getCount(), Integer::sum);
                }
            }
        }
        if (held.isEmpty()) {
            return;
        }
        List<Item> candidates = new ArrayList<>(held.keySet());
        // Shuffling with a Random seeded from the overworld random makes the first element a
        // uniform pick among distinct items.
        Collections.shuffle(candidates, new Random(group.overworld().random.nextLong()));
        Item banned = candidates.get(0);
        // Stored as a registry id string so the ban persists in level data.
        group.levelData().custom().putString("BannedItem", BuiltInRegistries.ITEM.getKey(banned).toString());

        Component name = new ItemStack(banned).getHoverName().copy().withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : players(group)) {
            Chat.title(player, Component.translatable("coworld.banned.title").withStyle(ChatFormatting.RED), name, 5, 50, 10);
            player.playNotifySound(SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.5F, 0.8F);
        }
        Chat.broadcast(group, Component.translatable("coworld.banned.chat", name));
    }

    private static Item bannedItem(WorldGroup group) {
        // A missing key reads as an empty string, which yields null, meaning no ban.
        String id = group.levelData().custom().getString("BannedItem");
        ResourceLocation key = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        return key == null ? null : BuiltInRegistries.ITEM.get(key);
    }

    /** Drops banned items from existing inventories; pickups are blocked separately. */
    private static void enforceBan(WorldGroup group) {
        Item banned = bannedItem(group);
        if (banned == null) {
            return;
        }
        for (ServerPlayer player : players(group)) {
            // Creative players keep banned items.
            if (player.isCreative()) {
                continue;
            }
            Inventory inventory = player.getInventory();
            // getContainerSize covers every inventory slot, including armor and offhand, so banned
            // items are removed from all of them.
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (stack.is(banned)) {
                    // The slot is cleared before dropping so the stack is not kept and dropped at
                    // once.
                    inventory.setItem(i, ItemStack.EMPTY);
                    player.drop(stack, true, false);
                    Chat.actionBar(player, Component.translatable("coworld.banned.dropped", stack.getHoverName())
                            .withStyle(ChatFormatting.RED));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        // Creative players and levels outside CoWorld are never blocked.
        if (!(event.getPlayer().level() instanceof CoWorldLevel level) || event.getPlayer().isCreative()) {
            return;
        }
        WorldGroup group = CoWorldManager.groupOf(level);
        if (group == null || !group.params().isActive(Parameters.RANDOM_BANNED_ITEMS)) {
            return;
        }
        Item banned = bannedItem(group);
        if (banned != null && event.getItemEntity().getItem().is(banned)) {
            // FALSE refuses the pickup, leaving the item entity on the ground.
            event.setCanPickup(TriState.FALSE);
        }
    }

    // --- Chunk decay: outline a chunk, wait, then hollow it out ---

    private static void decayChunk(WorldGroup group) {
        List<ServerPlayer> players = players(group);
        if (players.isEmpty()) {
            return;
        }
        // Target a chunk near a random player.
        ServerPlayer near = players.get(group.overworld().random.nextInt(players.size()));
        // The player's own level is the target, which need not be the overworld.
        ServerLevel level = (ServerLevel) near.level();
        ChunkPos center = near.chunkPosition();
        // Each axis shifts by -4 to +4 chunks, picking from the 9×9 chunks around the player.
        ChunkPos chunk = new ChunkPos(center.x + level.random.nextInt(9) - 4, center.z + level.random.nextInt(9) - 4);

        // Shown as block coordinates of the chunk's minimum corner.
        String where = chunk.getMinBlockX() + " / " + chunk.getMinBlockZ();
        Chat.broadcast(group, Component.translatable("coworld.chunk_decay.warning",
                Component.literal(where).withStyle(ChatFormatting.RED), WARNING_SECONDS));

        DustParticleOptions red = new DustParticleOptions(new Vector3f(0.9F, 0.15F, 0.1F), 1.2F);
        // A one-element array lets the lambda count down; the outline is redrawn on every tenth
        // run, and at zero the chunk crumbles and the task returns false.
        int[] countdown = {200};
        Tasks.repeat(() -> {
            if (countdown[0] % 10 == 0) {
                outline(level, chunk, red);
            }
            countdown[0]--;
            if (countdown[0] <= 0) {
                crumble(level, chunk);
                return false;
            }
            return true;
        });
    }

    /** Draws a particle wall around the chunk for nearby players. */
    private static void outline(ServerLevel level, ChunkPos chunk, DustParticleOptions particle) {
        for (ServerPlayer player : level.players()) {
            // Only players within 6 chunks (chessboard distance) receive the outline.
            if (player.chunkPosition().getChessboardDistance(chunk) > 6) {
                continue;
            }
            double y = player.getY() + 1.0D;
            // Steps of 2 from 0 to 16 place 9 points along each of the four chunk borders, about
            // one block above each viewer's feet.
            for (int i = 0; i <= 16; i += 2) {
                double[][] edges = {
                        {chunk.getMinBlockX() + i, chunk.getMinBlockZ()},
                        {chunk.getMinBlockX() + i, chunk.getMinBlockZ() + 16},
                        {chunk.getMinBlockX(), chunk.getMinBlockZ() + i},
                        {chunk.getMinBlockX() + 16, chunk.getMinBlockZ() + i}
                };
                for (double[] edge : edges) {
                    // Sent only to this player with force on; the 1.5 vertical spread stretches
                    // each point into a short column.
                    level.sendParticles(player, particle, true, edge[0], y, edge[1], 2, 0.0D, 1.5D, 0.0D, 0.0D);
                }
            }
        }
    }

    /** Removes the chunk's blocks from the sky down, a few layers per tick. */
    private static void crumble(ServerLevel level, ChunkPos chunk) {
        // One-element array so the repeating lambda can move the current layer down across runs;
        // it starts at the top buildable layer.
        int[] y = {level.getMaxBuildHeight() - 1};
        // The bottom layer, at the minimum build height, is never removed.
        int bottom = level.getMinBuildHeight() + 1;
        level.playSound(null, chunk.getMiddleBlockX(), level.getSeaLevel(), chunk.getMiddleBlockZ(),
                SoundEvents.WITHER_BREAK_BLOCK, SoundSource.BLOCKS, 2.0F, 0.6F);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        Tasks.repeat(() -> {
            // Up to 8 layers per run; a world with 384 layers needs about 48 runs.
            for (int layer = 0; layer < 8 && y[0] >= bottom; layer++, y[0]--) {
                for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
                    for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                        cursor.set(x, y[0], z);
                        BlockState state = level.getBlockState(cursor);
                        if (!state.isAir()) {
                            // Update clients, skip neighbour shape updates and drops.
                            level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Build.QUIET);
                        }
                    }
                }
            }
            // Returns false once the cursor passes the bottom layer, ending the repeat.
            return y[0] >= bottom;
        });
    }
}
