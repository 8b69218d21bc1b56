package com.belrovio.coworld.content;

import com.belrovio.coworld.game.Build;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Enforces every parameter that gates a whole mod: items, blocks and entities fail the use event,
 * and when a gated mod is locked its blocks are stripped out of newly generated chunks.
 *
 * <p>On the server the lock is resolved through the level's {@link WorldGroup}, so once a
 * parameter is active for that group the mod is usable again.</p>
 */
@EventBusSubscriber(modid = "coworld")
public final class ModGate {
    /** mod id -&gt; the parameter that locks it. */
    private static final Map<String, WorldParameter> GATES = new HashMap<>();

    /** Client-side only: which feature gates the local player can satisfy. */
    public static Predicate<WorldParameter> clientActive = param -> true;

    static {
        // Filled once, when the class loads. A parameter whose mod is not loaded never gates
        // anything. If two parameters name the same mod, the later one replaces the earlier.
        for (final WorldParameter param : Parameters.all()) {
            if (param.mod() != null && ModList.get().isLoaded(param.mod())) {
                GATES.put(param.mod(), param);
            }
        }
    }

    private ModGate() {}

    /**
     * Null when the namespace is not gated.
     */
    @Nullable
    public static WorldParameter gate(final String namespace) {
        return GATES.get(namespace);
    }

    /** True when the mod with this namespace is gated and its parameter is not active here. */
    public static boolean locked(final Level level, final String namespace) {
        final WorldParameter param = GATES.get(namespace);
        if (param == null) {
            return false;
        }
        // On the client, locking depends only on clientActive. With the default predicate, nothing
        // is locked client-side.
        return level.isClientSide()
                ? !clientActive.test(param)
                : lockedIn(CoWorldManager.groupOf(level), namespace);
    }

    /** Server side: locked for this specific group (a null group counts as locked). */
    public static boolean lockedIn(@Nullable final WorldGroup group, final String namespace) {
        final WorldParameter param = GATES.get(namespace);
        // A namespace that is not gated is never locked, even when the group is null.
        return param != null && (group == null || !group.params().isActive(param));
    }

    /** True if this parameter's mod is locked in this level. */
    public static boolean locked(final Level level, final WorldParameter param) {
        // A parameter without a mod never locks anything.
        return param.mod() != null && locked(level, param.mod());
    }

    public static boolean locked(final Level level, final ItemStack stack) {
        // An empty stack is never locked.
        return !stack.isEmpty() && locked(level, namespace(stack));
    }

    public static boolean locked(final Level level, final BlockState state) {
        return locked(level, namespace(state));
    }

    public static boolean locked(final Level level, final Entity entity) {
        return locked(level, namespace(entity));
    }

    private static String namespace(final ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
    }

    private static String namespace(final BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace();
    }

    private static String namespace(final Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getNamespace();
    }

    /** Cheap pre-filter for the chunk pass: does this state belong to a gated mod at all? */
    private static boolean gated(final BlockState state) {
        return GATES.containsKey(namespace(state));
    }

    private static void refuse(final Player player, final String namespace) {
        final WorldParameter param = GATES.get(namespace);
        // Does nothing for non-server players or namespaces that are not gated.
        if (player instanceof ServerPlayer sp && param != null) {
            Chat.actionBar(sp, Component.translatable("coworld.mod.locked", param.displayName())
                    .withStyle(ChatFormatting.RED));
        }
    }

    /* ---------------- Use events ---------------- */

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(final BlockEvent.EntityPlaceEvent event) {
        // Any placer is refused, not only players, but only players get the message.
        if (event.getLevel() instanceof Level level && !level.isClientSide()
                && locked(level, event.getPlacedBlock())) {
            if (event.getEntity() instanceof Player player) {
                refuse(player, namespace(event.getPlacedBlock()));
            }
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseBlock(final PlayerInteractEvent.RightClickBlock event) {
        final Level level = event.getLevel();
        // Either the held item or the clicked block can be the locked one; the item is checked first.
        final BlockState state = level.getBlockState(event.getPos());
        // When both are locked, the message names the held item's mod.
        final String gated = locked(level, event.getItemStack()) ? namespace(event.getItemStack())
                : locked(level, state) ? namespace(state) : null;
        if (gated != null) {
            // Cancelled on both sides so the two stay in step. The message is sent only from the
            // server.
            if (!level.isClientSide()) {
                refuse(event.getEntity(), gated);
            }
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItem(final PlayerInteractEvent.RightClickItem event) {
        if (locked(event.getLevel(), event.getItemStack())) {
            if (!event.getLevel().isClientSide()) {
                refuse(event.getEntity(), namespace(event.getItemStack()));
            }
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractEntity(final PlayerInteractEvent.EntityInteract event) {
        // Cancelled silently, without the action-bar message.
        if (locked(event.getLevel(), event.getTarget()) || locked(event.getLevel(), event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractEntityAt(final PlayerInteractEvent.EntityInteractSpecific event) {
        if (locked(event.getLevel(), event.getTarget()) || locked(event.getLevel(), event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(final AttackEntityEvent event) {
        // The lock is resolved in the attacker's level.
        if (locked(event.getEntity().level(), event.getTarget())) {
            event.setCanceled(true);
        }
    }

    /**
     * Non-player entities of a locked mod are refused when they join a server level.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onJoin(final EntityJoinLevelEvent event) {
        final Level level = event.getLevel();
        // Players are exempt and always join. Client levels are never checked.
        if (!level.isClientSide() && !(event.getEntity() instanceof Player)
                && locked(level, event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /* ---------------- Worldgen gate ----------------
     *
     * When a gated mod is locked, its blocks are replaced with plain rock in freshly generated
     * chunks. The replacement is permanent: those blocks do not come back once the mod unlocks.
     */

    @SubscribeEvent
    public static void onChunkLoad(final ChunkEvent.Load event) {
        // Only brand-new chunks on a server level are scanned. Chunks that already exist keep
        // their blocks.
        if (GATES.isEmpty() || !event.isNewChunk() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only pay the scan when some gated mod is locked in this level.
        if (GATES.keySet().stream().anyMatch(namespace -> locked(level, namespace))) {
            // Stripping is handed to Build.whenReady with the chunk's position instead of running
            // inside the load event.
            Build.whenReady(level, event.getChunk().getPos(), chunk -> strip(level, chunk));
        }
    }

    private static void strip(final ServerLevel level, final LevelChunk chunk) {
        final LevelChunkSection[] sections = chunk.getSections();
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The replacement rock follows the dimension the chunk lives in.
        final boolean nether = level.dimensionType().ultraWarm();
        // The End is detected by its effects location, and the Nether by the ultraWarm flag.
        final boolean end = BuiltinDimensionTypes.END_EFFECTS.equals(level.dimensionType().effectsLocation());
        for (int s = 0; s < sections.length; s++) {
            final LevelChunkSection section = sections[s];
            // Empty sections and sections with no gated state are skipped without reading their
            // 4096 blocks.
            if (section.hasOnlyAir() || !section.maybeHas(ModGate::gated)) {
                continue;
            }
            // Section index to block Y. For example, index 0 in a level whose lowest section Y is
            // -4 gives -4 << 4 = -64, so y = 0..15 covers blocks -64 to -49.
            final int baseY = level.getSectionYFromSectionIndex(s) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        final BlockState state = section.getBlockState(x, y, z);
                        // The cheap map lookup runs first, so the group-based lock check runs only
                        // for blocks of a gated mod.
                        if (gated(state) && locked(level, state)) {
                            final int worldY = baseY + y;
                            // Nether and End checks come before the height check, so deepslate is
                            // only used in other dimensions, below Y 0.
                            final Block rock = nether ? Blocks.NETHERRACK
                                    : end ? Blocks.END_STONE
                                    : worldY < 0 ? Blocks.DEEPSLATE : Blocks.STONE;
                            pos.set(chunk.getPos().getMinBlockX() + x, worldY, chunk.getPos().getMinBlockZ() + z);
                            // Flags 18: notify clients, skip neighbour shape updates.
                            level.setBlock(pos, rock.defaultBlockState(), 18);
                        }
                    }
                }
            }
        }
    }
}
