/*
 * Provides the static block and entity helpers the arena games build with. Block writes go through
 * set or fill with QUIET flags; clear and clearLoaded also discard non-player entities, the latter
 * skipping unloaded chunks. preload, loaded and release share ARENA_TICKET, so a caller must
 * release with the same center chunk and radius it preloaded. lobby builds the platform and its
 * tagged title display, and removeLobby clears that box and display again using the same size and
 * tag.
 */
package com.belrovio.coworld.game;

import com.belrovio.coworld.util.Tasks;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Block and entity helpers shared by the games: quiet block writes, arena chunk tickets, ground lookups, tagged text displays and the lobby platform.
 */
public final class Build
{
    /** Block update flags for quiet writes: clients are told, neighbours are not, and nothing drops. */
    public static final int QUIET = 50;

    /**
     * Tickets are keyed by their ChunkPos, compared through its packed long, so removeRegionTicket
     * can match the ticket added for the same center and radius.
     */
    public static final TicketType<ChunkPos> ARENA_TICKET = TicketType.create("coworld:arena", Comparator.comparingLong(ChunkPos::toLong));

    /**
     * Persistent-data key holding a display's tag, read back by removeDisplays.
     */
    private static final String DISPLAY_TAG = "coworld.game_display";

    private Build()
    {
    }

    public static void set(ServerLevel level, BlockPos pos, BlockState state)
    {
        level.setBlock(pos, state, QUIET);
    }

    public static void set(ServerLevel level, BlockPos pos, Block block)
    {
        level.setBlock(pos, block.defaultBlockState(), QUIET);
    }

    /**
     * Fills a box, writing only blocks that differ from the target state.
     */
    public static void fill(ServerLevel level, BlockPos corner1, BlockPos corner2, BlockState state)
    {
        for (BlockPos pos : BlockPos.betweenClosed(corner1, corner2))
        {
            // Blocks already in the target state are skipped, so no write or client update is sent
            // for them; the identity check works because each block state is one shared instance.
            if (level.getBlockState(pos) != state)
            {
                level.setBlock(pos, state, QUIET);
            }
        }
    }

    public static void clear(ServerLevel level, BlockPos corner1, BlockPos corner2)
    {
        fill(level, corner1, corner2, Blocks.AIR.defaultBlockState());

        // Non-player entities in and around the box go too.
        AABB box = AABB.encapsulatingFullBlocks(corner1, corner2).inflate(2);
        // The box is widened by 2 blocks each way, so entities just outside the corners are
        // removed too.
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box, entity -> !(entity instanceof Player)))
        {
            entity.discard();
        }
    }

    /**
     * Like clearing with `fill`, but only inside chunks that are already loaded, so nothing is generated. Non-player entities there are removed as well.
     */
    public static void clearLoaded(ServerLevel level, BlockPos corner1, BlockPos corner2)
    {
        BlockState air = Blocks.AIR.defaultBlockState();
        // Corners may come in any order, so each axis is sorted first.
        int x1 = Math.min(corner1.getX(), corner2.getX());
        int x2 = Math.max(corner1.getX(), corner2.getX());
        int z1 = Math.min(corner1.getZ(), corner2.getZ());
        int z2 = Math.max(corner1.getZ(), corner2.getZ());
        int y1 = Math.min(corner1.getY(), corner2.getY());
        int y2 = Math.max(corner1.getY(), corner2.getY());

        // Shifting right by 4 gives chunk coordinates, rounding down for negatives: x from -11 to
        // 11 spans chunks -1 and 0.
        for (int cx = x1 >> 4; cx <= x2 >> 4; cx++)
        {
            for (int cz = z1 >> 4; cz <= z2 >> 4; cz++)
            {
                // getChunkNow gives null for a chunk that is not loaded, and that chunk is skipped
                // instead of being loaded or generated.
                if (level.getChunkSource().getChunkNow(cx, cz) == null)
                {
                    continue;
                }

                // The box is cut to this chunk's 16-block span, so fill never reaches into a
                // neighbouring chunk that may be unloaded.
                BlockPos from = new BlockPos(Math.max(x1, cx << 4), y1, Math.max(z1, cz << 4));
                BlockPos to = new BlockPos(Math.min(x2, (cx << 4) + 15), y2, Math.min(z2, (cz << 4) + 15));

                fill(level, from, to, air);

                // Entities within one block of this chunk's part of the box are removed too.
                AABB box = AABB.encapsulatingFullBlocks(from, to).inflate(1);
                for (Entity entity : level.getEntitiesOfClass(Entity.class, box, entity -> !(entity instanceof Player)))
                {
                    entity.discard();
                }
            }
        }
    }

    public static void disc(ServerLevel level, BlockPos center, int radius, BlockState state)
    {
        for (int x = -radius; x <= radius; x++)
        {
            for (int z = -radius; z <= radius; z++)
            {
                // Adding radius to the squared radius rounds the edge outward: radius 3 gives a
                // limit of 12, which takes (3, 0), (3, 1) and (2, 2) but not (3, 2) at 13.
                if (x * x + z * z <= radius * radius + radius)
                {
                    set(level, center.offset(x, 0, z), state);
                }
            }
        }
    }

    /** The top surface at a column, loading the chunk if needed; leaves do not count. */
    public static BlockPos ground(ServerLevel level, int x, int z)
    {
        // Requesting the chunk loads or generates it first, so the heightmap is valid.
        level.getChunk(x >> 4, z >> 4);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

        // The heightmap gives the first free block above the surface; an empty column would read
        // the bottom of the world, so the height is kept at least one above it.
        return new BlockPos(x, Math.max(y, level.getMinBuildHeight() + 1), z);
    }

    /** `ground` without loading the chunk: null while it is not loaded. */
    @Nullable
    public static BlockPos groundIfLoaded(ServerLevel level, int x, int z)
    {
        if (level.getChunkSource().getChunkNow(x >> 4, z >> 4) == null)
        {
            return null;
        }

        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

        return new BlockPos(x, Math.max(y, level.getMinBuildHeight() + 1), z);
    }

    /**
     * Runs the action once the chunk is loaded, giving up after 100 tries.
     */
    public static void whenReady(ServerLevel level, ChunkPos pos, Consumer<LevelChunk> action)
    {
        // The counter lives in an array because the lambda cannot reassign a local; each failed
        // try adds one, and the 100th ends the waiting without running the action.
        int[] waited = {0};

        Tasks.repeat(() ->
        {
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);

            if (chunk == null)
            {
                return ++waited[0] < 100;
            }

            action.accept(chunk);

            return false;
        });
    }

    /**
     * Keeps the chunks around the center loaded with an arena region ticket.
     */
    public static void preload(ServerLevel level, BlockPos center, int radiusChunks)
    {
        // The ticket is placed on the center chunk, with that same ChunkPos as its key.
        level.getChunkSource().addRegionTicket(ARENA_TICKET, new ChunkPos(center), radiusChunks, new ChunkPos(center));
    }

    public static void release(ServerLevel level, BlockPos center, int radiusChunks)
    {
        // Needs the same center chunk and radius that preload used, or no ticket is removed.
        level.getChunkSource().removeRegionTicket(ARENA_TICKET, new ChunkPos(center), radiusChunks, new ChunkPos(center));
    }

    /** How much of a footprint is already loaded, from 0 to 1. */
    public static float loaded(ServerLevel level, BlockPos center, int radiusChunks)
    {
        ChunkPos c = new ChunkPos(center);
        // Only the square one chunk inside the ticket radius is counted: radius 10 checks 19 by 19
        // = 361 chunks, and radius 0 or 1 checks just the center chunk.
        int r = Math.max(0, radiusChunks - 1);
        int total = 0, done = 0;

        for (int dx = -r; dx <= r; dx++)
        {
            for (int dz = -r; dz <= r; dz++)
            {
                total++;

                if (level.getChunkSource().getChunkNow(c.x + dx, c.z + dz) != null)
                {
                    done++;
                }
            }
        }

        // The fraction reaches 1 only when every counted chunk is loaded, which arenaReady waits
        // for.
        return total == 0 ? 1 : (float) done / total;
    }

    /** A floating text display, tagged so it can be found again later. */
    public static Display.TextDisplay text(ServerLevel level, double x, double y, double z, Component text, String tag)
    {
        // Returns null, adding nothing, when the entity cannot be created.
        Display.TextDisplay display = EntityType.TEXT_DISPLAY.create(level);

        if (display == null)
        {
            return null;
        }

        // The tag goes in persistent data so removeDisplays can find this display again.
        display.getPersistentData().putString(DISPLAY_TAG, tag);
        display.moveTo(x, y, z, 0, 0);
        // VERTICAL billboarding turns the text toward viewers around the vertical axis only.
        display.setBillboardConstraints(Display.BillboardConstraints.VERTICAL);
        display.setBackgroundColor(0xB0101018);
        display.setLineWidth(220);
        display.setText(text);
        level.addFreshEntity(display);

        return display;
    }

    public static void removeDisplays(ServerLevel level, AABB area, String tag)
    {
        // Only text displays whose stored tag equals the given one are discarded; other entities
        // in the area stay.
        List<Entity> displays = level.getEntities((Entity) null, area, entity -> entity instanceof Display.TextDisplay && entity.getPersistentData().getString(DISPLAY_TAG).equals(tag));
        displays.forEach(Entity::discard);
    }

    /**
     * The lobby platform: a disc floor in the game's palette with a sea lantern rim, a tinted glass and barrier wall, a beacon in the middle and a floating title.
     */
    public static void lobby(ServerLevel level, BlockPos center, GameKind kind, BlockState floor, BlockState accent)
    {
        // With radius 9 the floor covers squared distances up to 81, the sea lantern rim is the
        // band above 64, and the glass ring runs up to 101.
        int radius = 9;

        for (int x = -radius - 1; x <= radius + 1; x++)
        {
            for (int z = -radius - 1; z <= radius + 1; z++)
            {
                int dist = x * x + z * z;
                BlockPos pos = center.offset(x, 0, z);

                if (dist <= radius * radius)
                {
                    boolean wall = dist > (radius - 1) * (radius - 1);
                    // Four short accent arms along the axes reach 4 blocks out (squared distance
                    // up to 16), and a second accent band lies between squared distances 30 and
                    // 42.
                    boolean lane = (x == 0 || z == 0) && dist <= 16;
                    set(level, pos, wall ? Blocks.SEA_LANTERN.defaultBlockState() : lane || dist >= 30 && dist <= 42 ? accent : floor);

                    // Five blocks of air above the floor give headroom, clearing whatever terrain
                    // or earlier build stood there.
                    for (int y = 1; y <= 5; y++)
                    {
                        set(level, pos.above(y), Blocks.AIR.defaultBlockState());
                    }
                }
                else if (dist <= (radius + 1) * (radius + 1) + 1)
                {
                    set(level, pos, Blocks.TINTED_GLASS.defaultBlockState());
                    // The glass ring gets four barriers above it as an invisible wall.
                    for (int y = 1; y <= 4; y++)
                    {
                        set(level, pos.above(y), Blocks.BARRIER.defaultBlockState());
                    }
                }
            }
        }

        set(level, center, Blocks.BEACON.defaultBlockState());

        // Older lobby displays nearby are removed before the new title is spawned, so rebuilding
        // in place leaves a single title.
        AABB area = new AABB(center).inflate(radius + 2, 8, radius + 2);
        removeDisplays(level, area, "lobby");

        Component title = kind.displayName().copy().withStyle(style -> style.withColor(kind.color()).withBold(true));
        // The title floats 3.2 blocks above the floor centre, with name, grey description and hint
        // on separate lines.
        text(level, center.getX() + 0.5, center.getY() + 3.2, center.getZ() + 0.5, title.copy().append("\n").append(kind.description().copy().withStyle(ChatFormatting.GRAY)).append("\n\n").append(Component.translatable("coworld.lobby.sign_hint").withStyle(ChatFormatting.AQUA)), "lobby");
    }

    public static void removeLobby(ServerLevel level, BlockPos center)
    {
        // The box reaches 11 blocks out, past the glass ring, and 5 up, covering the air and
        // barrier layers; clearLoaded leaves unloaded chunks alone, so removal never generates
        // terrain.
        clearLoaded(level, center.offset(-11, 0, -11), center.offset(11, 5, 11));
        // The display search box is wider and taller than the block box, so the title 3.2 blocks
        // up falls inside it.
        removeDisplays(level, new AABB(center).inflate(12, 8, 12), "lobby");
    }
}
