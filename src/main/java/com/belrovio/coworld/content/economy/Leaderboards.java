/*
 * Keeps per-player stats in a Stats tag on the world group's level data, one sub-tag per player
 * UUID that also holds the player's last known name. Coin and skill totals are copied in by touch
 * whenever those systems report a change, while kills and quests are counters raised through add,
 * with kills of hostile mobs counted here. board turns the five highest positive values of a stat
 * into a coloured text component, which the top command sends to chat and tickWorld writes onto
 * text-display entities near spawn, creating them while the rule is on and discarding them when it
 * is off.
 */
package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Per-world player stats, stored on the world group.
 *
 * <p>Two views share the numbers: {@code /top} prints them into chat where the
 * {@link Parameters#LEADERBOARDS} rule is active, and {@link #tickWorld} keeps a row of text-display
 * billboards at the world's shared spawn, removing them when the rule is off.
 */
@EventBusSubscriber(modid = "coworld")
public final class Leaderboards {

    private Leaderboards() {}

    private static final String STATS = "Stats";
    /**
     * Persistent-data key on each board entity; its value names the stat that board shows, which
     * is how tickWorld finds and reuses boards.
     */
    private static final String BOARD_TAG = "coworld.leaderboard";

    /**
     * These keys double as stat names in the tag and as suffixes of the board title translations.
     */
    public static final String COINS = "Coins", KILLS = "Kills", QUESTS = "Quests", SKILLS = "Skills";
    /**
     * This order sets each board's slot from left to right at spawn and the order of the chat
     * boards.
     */
    private static final String[] BOARDS = {COINS, KILLS, QUESTS, SKILLS};

    /**
     * getCompound returns a new detached tag when a key is missing, so both the player's tag and
     * the Stats tag are put back to keep writes to the result; the name is refreshed on every
     * call.
     */
    private static CompoundTag statsOf(WorldGroup group, ServerPlayer player) {
        CompoundTag all = group.levelData().custom().getCompound(STATS);
        CompoundTag mine = all.getCompound(player.getUUID().toString());
        mine.putString("Name", player.getGameProfile().getName());
        all.put(player.getUUID().toString(), mine);
        group.levelData().custom().put(STATS, all);
        return mine;
    }

    /** Refreshes coins and skills from their canonical homes — called by those systems on change. */
    public static void touch(ServerPlayer player) {
        // Players outside any world group have no stats.
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null) return;
        CompoundTag stats = statsOf(group, player);
        stats.putLong(COINS, Economy.balance(player));
        stats.putLong(SKILLS, Skills.totalLevel(player));
    }

    /** Adds to a counter-style stat (kills, quests). */
    public static void add(ServerPlayer player, String stat, long amount) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null) return;
        CompoundTag stats = statsOf(group, player);
        // A missing stat reads as 0, so the first add stores exactly amount.
        stats.putLong(stat, stats.getLong(stat) + amount);
    }

    /** The stored name for a UUID, or its first eight characters if none is stored. */
    public static String nameOf(WorldGroup group, String uuid) {
        String name = group.levelData().custom().getCompound(STATS).getCompound(uuid).getString("Name");
        // The fallback is the first eight characters of the UUID string, the block before its
        // first hyphen.
        return name.isEmpty() ? uuid.substring(0, 8) : name;
    }

    private record Row(String name, long value) {}

    private static List<Row> top(WorldGroup group, String stat, int count) {
        CompoundTag all = group.levelData().custom().getCompound(STATS);
        List<Row> rows = new ArrayList<>();
        for (String uuid : all.getAllKeys()) {
            CompoundTag entry = all.getCompound(uuid);
            // Players whose stat is zero or missing are left out, so a stat nobody has shows the
            // empty line rather than zeros.
            if (entry.getLong(stat) > 0) rows.add(new Row(entry.getString("Name"), entry.getLong(stat)));
        }
        // Highest first; the result is a view of at most count rows, e.g. 3 qualifying players
        // with count 5 give all 3.
        rows.sort(Comparator.comparingLong(Row::value).reversed());
        return rows.subList(0, Math.min(count, rows.size()));
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Counts every hostile mob killed by a server player, whether or not the economy is
        // enabled.
        if (!(event.getEntity() instanceof Enemy)) return;
        if (event.getSource().getEntity() instanceof ServerPlayer killer) add(killer, KILLS, 1);
    }

    private static MutableComponent board(WorldGroup group, String stat) {
        // SKILLS, like any other stat without its own case, takes the default colour.
        ChatFormatting color = switch (stat) {
            case COINS -> ChatFormatting.GOLD;
            case KILLS -> ChatFormatting.RED;
            case QUESTS -> ChatFormatting.AQUA;
            default -> ChatFormatting.LIGHT_PURPLE;
        };
        // The title key comes from the lower-cased stat, e.g. Coins gives coworld.top.coins.
        MutableComponent board = Component.translatable("coworld.top." + stat.toLowerCase())
                .withStyle(color, ChatFormatting.BOLD);
        List<Row> rows = top(group, stat, 5);
        // With no rows, a grey empty line follows the title instead of rankings.
        if (rows.isEmpty()) board.append("\n").append(Component.translatable("coworld.top.empty").withStyle(ChatFormatting.GRAY));
        // Five rank symbols, one per row, matching the count of 5 asked of top.
        String[] medals = {"\u2460", "\u2461", "\u2462", "\u2463", "\u2464"};
        for (int i = 0; i < rows.size(); i++) {
            // First place is yellow, second white, third gold, and the rest grey.
            ChatFormatting rank = i == 0 ? ChatFormatting.YELLOW : i == 1 ? ChatFormatting.WHITE
                    : i == 2 ? ChatFormatting.GOLD : ChatFormatting.GRAY;
            board.append("\n").append(Component.literal(medals[i] + " ").withStyle(rank))
                    .append(Component.literal(rows.get(i).name()).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal("  " + rows.get(i).value()).withStyle(color));
        }
        return board;
    }

    /** Maintains the world's leaderboard row at its spawn — refreshed ~every 20s. */
    public static void tickWorld(WorldGroup group) {
        CoWorldLevel level = group.overworld();
        // Integer division makes this pass for 20 consecutive ticks in each 400-tick span (game
        // times 0 to 19, 400 to 419 and so on), and the update runs on each of those ticks.
        if ((level.getGameTime() / 20) % 20 != 0) return;
        // Boards stand around the shared spawn; new ones are only placed while that spot is loaded.
        BlockPos spawn = level.getSharedSpawnPos();
        // The search box is the spawn block grown by 12 blocks in every direction, which covers
        // every board position set below.
        AABB area = new AABB(spawn).inflate(12);
        List<Display.TextDisplay> existing = new ArrayList<>();
        for (Entity entity : level.getEntities(EntityType.TEXT_DISPLAY, area,
                e -> e.getPersistentData().contains(BOARD_TAG))) {
            existing.add((Display.TextDisplay) entity);
        }
        // With the rule off, every board found is discarded, so turning the rule off clears them.
        if (!group.params().isActive(Parameters.LEADERBOARDS)) {
            existing.forEach(Entity::discard);
            return;
        }
        // Nothing is created or updated while the spawn block is unloaded.
        if (!level.isLoaded(spawn)) return;
        for (int i = 0; i < BOARDS.length; i++) {
            String stat = BOARDS[i];
            // The board already tagged with this stat is reused, so repeated runs do not pile up
            // duplicates.
            Display.TextDisplay display = existing.stream()
                    .filter(d -> d.getPersistentData().getString(BOARD_TAG).equals(stat)).findFirst().orElse(null);
            if (display == null) {
                display = EntityType.TEXT_DISPLAY.create(level);
                // create can return null, in which case this board is skipped until a later run.
                if (display == null) continue;
                display.getPersistentData().putString(BOARD_TAG, stat);
                // Slots are 3.2 blocks apart: indexes 0 to 3 give x offsets of -4.8, -1.6, 1.6 and
                // 4.8 from the spawn block's centre, 2.6 blocks up and 3.5 blocks toward negative
                // z.
                display.moveTo(spawn.getX() + 0.5 + (i - 1.5) * 3.2, spawn.getY() + 2.6,
                        spawn.getZ() - 3.5, 0, 0);
                // Vertical billboarding turns the board to face each viewer around the vertical
                // axis only.
                display.setBillboardConstraints(Display.BillboardConstraints.VERTICAL);
                display.setBackgroundColor(0xB0101018);
                display.setLineWidth(160);
                level.addFreshEntity(display);
            }
            // The text is rewritten on every run, for new and reused boards alike.
            display.setText(board(group, stat));
        }
    }

    // --- Player command -----------------------------------------------------

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("top").executes(ctx -> {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            WorldGroup group = CoWorldManager.groupOf(player.level());
            // Refused outside a world group or while the rule is off, with the same not-enabled
            // message key that Economy uses.
            if (group == null || !group.params().isActive(Parameters.LEADERBOARDS)) {
                Chat.error(player, Component.translatable("coworld.rule.not_enabled",
                        Parameters.LEADERBOARDS.displayName()));
                return 0;
            }
            // One chat message per stat, in BOARDS order.
            for (String stat : BOARDS) player.sendSystemMessage(board(group, stat));
            return 1;
        }));
    }
}
