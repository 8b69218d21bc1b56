/*
 * Keeps PvP teams for each world group as an NBT list in the group's custom level data, and runs
 * the /teams and /tc commands plus the team screen's actions on top of that list. Every change
 * follows the same steps: decode all teams with all(), edit the list or a member list, and write
 * the whole list back with save(). sync mirrors a player's stored team onto a vanilla scoreboard
 * team so the color, the name prefix and the friendly-fire setting apply; it runs on login, on
 * world change and after each membership change. Screen actions are turned into /teams commands
 * and run as the player, so the command code does all checks and edits. Pending invitations and
 * team-chat toggles live only in the static in-memory INVITES map and TEAM_CHAT set.
 */
package com.belrovio.coworld.content.players;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.api.PlayerChangeWorldEvent;
import com.belrovio.coworld.game.Games;
import com.belrovio.coworld.net.TeamPayloads;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * PvP teams, stored per world group in the level's `custom` data.
 * Team = name + color + leader + members (at most the teams rule). Invited players receive a
 * clickable invitation in chat. Friendly fire is disabled at the scoreboard level (allowFriendlyFire=false).
 */
@EventBusSubscriber(modid = "coworld")
public final class Teams {
    private Teams() {}

    /**
     * Tag name under the group's custom data that holds the team list; save replaces this whole
     * entry each time.
     */
    private static final String KEY = "Teams";
    /**
     * Marks scoreboard teams owned by this code; sync only removes a player from teams whose name
     * starts with this, so other scoreboard teams are left alone.
     */
    private static final String SCOREBOARD_PREFIX = "cwt_";

    /**
     * Palette used for command suggestions and automatic color choice in create; a requested color
     * outside this list is replaced by an automatic pick.
     */
    public static final List<ChatFormatting> COLORS = List.of(
        ChatFormatting.RED, ChatFormatting.BLUE, ChatFormatting.GREEN, ChatFormatting.YELLOW,
        ChatFormatting.LIGHT_PURPLE, ChatFormatting.AQUA, ChatFormatting.GOLD, ChatFormatting.DARK_GREEN,
        ChatFormatting.DARK_AQUA, ChatFormatting.DARK_PURPLE, ChatFormatting.DARK_RED, ChatFormatting.DARK_BLUE,
        ChatFormatting.WHITE, ChatFormatting.GRAY);

    /**
     * Members must include the leader, because create adds the leader as the first member. all()
     * and create build members as an ArrayList, so join and kick can change it in place before
     * saving the enclosing list.
     */
    public record Team(String name, ChatFormatting color, UUID leader, List<UUID> members) {
        Component display() {
            return Component.literal(name).withStyle(color, ChatFormatting.BOLD);
        }
    }

    /**
     * Builds new Team objects from NBT on every call, so edits to the result only persist once
     * passed to save. Unlike teamOf, it does not check whether the TEAMS rule is active.
     */
    public static List<Team> all(WorldGroup group) {
        List<Team> result = new ArrayList<>();
        ListTag list = group.levelData().custom().getList(KEY, Tag.TAG_COMPOUND);
        for (Tag tag : list) {
            CompoundTag t = (CompoundTag) tag;
            List<UUID> members = new ArrayList<>();
            // Members are stored as int-array UUID tags, matching NbtUtils.createUUID in save.
            for (Tag m : t.getList("Members", Tag.TAG_INT_ARRAY)) members.add(NbtUtils.loadUUID(m));
            // An unknown or missing color name gives null here, and the team then falls back to
            // WHITE.
            ChatFormatting color = ChatFormatting.getByName(t.getString("Color"));
            result.add(new Team(t.getString("Name"),
                color == null ? ChatFormatting.WHITE : color,
                t.getUUID("Leader"), members));
        }
        return result;
    }

    /**
     * Encodes each team as a compound holding Name, Color, Leader and Members, in list order.
     * Member order matters, because leave picks the first remaining member as the new leader.
     */
    private static void save(WorldGroup group, List<Team> teams) {
        ListTag list = new ListTag();
        for (Team team : teams) {
            CompoundTag t = new CompoundTag();
            t.putString("Name", team.name());
            t.putString("Color", team.color().getName());
            t.putUUID("Leader", team.leader());
            ListTag members = new ListTag();
            team.members().forEach(m -> members.add(NbtUtils.createUUID(m)));
            t.put("Members", members);
            list.add(t);
        }
        group.levelData().custom().put(KEY, list);
    }

    /** Team of a player in a group (null if none or the teams rule is disabled). */
    @Nullable
    public static Team teamOf(WorldGroup group, UUID player) {
        // While the rule is off, nobody has a team, even if teams are still stored. sameTeam,
        // sync, teamMessage and the commands all treat players as teamless in that case.
        if (!group.params().isActive(Parameters.TEAMS)) return null;
        // The first team containing the player wins. The ALREADY checks in create and join keep
        // each player in at most one team.
        for (Team team : all(group)) if (team.members().contains(player)) return team;
        return null;
    }

    /** Same team (or themselves). */
    public static boolean sameTeam(Level level, UUID a, UUID b) {
        // Identity is checked first, so a player counts as their own teammate even outside any
        // group.
        if (a.equals(b)) return true;
        WorldGroup group = CoWorldManager.groupOf(level);
        Team team = group == null ? null : teamOf(group, a);
        return team != null && team.members().contains(b);
    }

    // ── Synchronisation formatting + scoreboard ────────────────────────────────

    /** Ensures that the scoreboard-team of the player (prefix [Team] + color) matches the current state. */
    public static void sync(ServerPlayer player) {
        Scoreboard scoreboard = player.server.getScoreboard();
        PlayerTeam current = scoreboard.getPlayersTeam(player.getScoreboardName());
        WorldGroup group = CoWorldManager.groupOf(player.level());
        // A player outside any group, or currently inside a game, gets no wanted team, so the code
        // below takes them off their cwt_ team.
        Team team = group == null || Games.of(player.level()) != null ? null : teamOf(group, player.getUUID());
        // The name is the prefix plus the hex hash of "groupId/teamName". For example, a hash of
        // 255 gives "cwt_ff". So the same team name in different groups maps to different
        // scoreboard teams.
        String wanted = team == null ? null : SCOREBOARD_PREFIX
            + Integer.toHexString((group.id() + "/" + team.name()).hashCode());

        // Only an owned team that differs from the wanted one is left. A team left with no players
        // is deleted, so unused scoreboard teams do not build up.
        if (current != null && current.getName().startsWith(SCOREBOARD_PREFIX) && !current.getName().equals(wanted)) {
            scoreboard.removePlayerFromTeam(player.getScoreboardName(), current);
            if (current.getPlayers().isEmpty()) scoreboard.removePlayerTeam(current);
            current = null;
        }
        // Stops when no team is wanted or the player is already on the right one. A non-owned
        // current team falls through, and the player is then added to the wanted team.
        if (wanted == null || (current != null && current.getName().equals(wanted))) return;
        PlayerTeam board = scoreboard.getPlayerTeam(wanted);
        if (board == null) board = scoreboard.addPlayerTeam(wanted);
        // Color, prefix and flags are set again each time someone is added, so a board team that
        // already exists is refreshed from the stored team.
        board.setColor(team.color());
        board.setPlayerPrefix(Component.literal("[" + team.name() + "] ").withStyle(team.color()));
        // Turns off damage between teammates and lets teammates see each other while invisible.
        board.setAllowFriendlyFire(false);
        board.setSeeFriendlyInvisibles(true);
        scoreboard.addPlayerToTeam(player.getScoreboardName(), board);
    }

    @SubscribeEvent
    public static void onChangeWorld(PlayerChangeWorldEvent event) {
        // Moving between worlds can enter or leave a group or a game, which changes the wanted
        // scoreboard team.
        sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Restores the scoreboard team at login, including for players kicked while offline.
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    // ── Team chat (tc toggle in the world-group) ──────────────────────────────────────────
    // Active → chat goes only to teammates; `!msg` — public. Automatically
    // turned off when the player has no team or the team chat rule is inactive.

    private static final Set<UUID> TEAM_CHAT = new HashSet<>();

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Only players who switched team chat on with /tc are intercepted; all other chat passes
        // through unchanged.
        if (!TEAM_CHAT.contains(player.getUUID())) return;
        String raw = event.getRawText();
        // A leading "!" sends the rest publicly, trimmed: "! hi" becomes "hi". Team chat stays on.
        if (raw.startsWith("!")) {               // `!msg` — public
            event.setMessage(Component.literal(raw.substring(1).trim()));
            return;
        }
        // On success the public message is cancelled. If team chat is not possible, the toggle is
        // cleared and this message goes out publicly as normal.
        if (teamMessage(player, raw)) event.setCanceled(true);
        else TEAM_CHAT.remove(player.getUUID()); // no team chat available — silently turn off
    }

    /** Team-wide message from a player — only for teammates throughout the world-group. */
    private static boolean teamMessage(ServerPlayer player, String text) {
        // Returns false when there is no group, the TEAM_CHAT rule is off, or the player has no
        // team. onChat then turns the toggle off, and /tc returns 0.
        WorldGroup group = CoWorldManager.groupOf(player.level());
        Team team = group == null || !group.params().isActive(Parameters.TEAM_CHAT) ? null
            : teamOf(group, player.getUUID());
        if (team == null) return false;
        Component line = Component.empty()
            .append(Component.literal("[" + team.name() + "] ").withStyle(team.color(), ChatFormatting.BOLD))
            .append(Component.literal(player.getScoreboardName()).withStyle(team.color()))
            .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
            .append(Component.literal(text).withStyle(ChatFormatting.WHITE));
        for (UUID member : team.members()) {
            ServerPlayer other = player.server.getPlayerList().getPlayer(member);
            // Only online members standing in a level of the same group get the line; the sender
            // is a member and so sees their own message.
            if (other != null && group.contains(other.serverLevel())) other.sendSystemMessage(line);
        }
        // Each team message is also written to the server log with its group and team.
        CoWorld.LOGGER.info("[team {}/{}] <{}> {}", group.id(), team.name(), player.getScoreboardName(), text);
        return true;
    }

    // ── Teams screen (network) ───────────────────────

    /** We send the player a team screen: the current team, the rest and invitation candidates. */
    public static void sendScreen(ServerPlayer player, Component notice) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        // Returns without sending anything when the player is outside a group or teams are off.
        if (group == null || !group.params().isActive(Parameters.TEAMS)) return;

        GameProfileCache cache = player.server.getProfileCache();
        // Resolves a display name: online name first, then the profile cache, otherwise the first
        // 8 characters of the UUID, e.g. "123e4567".
        Function<UUID, String> name = id -> {
            ServerPlayer online = player.server.getPlayerList().getPlayer(id);
            if (online != null) return online.getScoreboardName();
            return cache == null ? id.toString().substring(0, 8)
                : cache.get(id).map(p -> p.getName()).orElse(id.toString().substring(0, 8));
        };

        List<TeamPayloads.TeamInfo> infos = new ArrayList<>();
        // Gathers every member of every team so that the candidates list below skips players
        // already in a team.
        Set<UUID> inTeams = new HashSet<>();
        // An empty string tells the screen that the player has no team.
        String mine = "";
        for (Team team : all(group)) {
            infos.add(new TeamPayloads.TeamInfo(team.name(),
                team.color().getName(), name.apply(team.leader()),
                team.members().stream().map(name).toList()));
            inTeams.addAll(team.members());
            if (team.members().contains(player.getUUID())) mine = team.name();
        }
        List<String> candidates = new ArrayList<>();
        // Invite candidates are players currently in the group's levels who are in no team,
        // excluding the viewer.
        for (CoWorldLevel level : group.levels())
            for (ServerPlayer other : level.players())
                if (!inTeams.contains(other.getUUID()) && other != player)
                    candidates.add(other.getScoreboardName());

        String[] invite = INVITES.get(player.getUUID());
        // An invitation is shown only if it points at this group; otherwise an empty string is
        // sent.
        String invitedTo = invite != null && invite[0].equals(group.id()) ? invite[1] : "";

        // The first value is the TEAMS rule value, which invite and join use as the maximum team
        // size.
        PacketDistributor.sendToPlayer(player,
            new TeamPayloads.Screen(
                group.params().value(Parameters.TEAMS), mine, infos, invitedTo,
                candidates, group.params().isActive(Parameters.TEAM_CHAT), notice));
    }

    /** Team action from the screen is actually executed through the server (command + result to the screen). */
    public static void handle(ServerPlayer player, TeamPayloads.Act act) {
        // Keeps only letters, digits, underscore and hyphen, so the argument stays one command
        // word: "Red Team!" becomes "RedTeam".
        String argument = act.argument().replaceAll("[^A-Za-z0-9_\\-]", "");
        String command = switch (act.action()) {
            // The color keeps only lower-case letters and underscore, so a name such as
            // "dark_blue" survives.
            case CREATE -> "teams create " + argument
                + (act.color().isEmpty() ? "" : " " + act.color().replaceAll("[^a-z_]", ""));
            case INVITE -> "teams invite " + argument;
            case JOIN -> "teams join " + argument;
            case LEAVE -> "teams leave";
            case KICK -> "teams kick " + argument;
            // REFRESH runs no command and only sends the screen again.
            case REFRESH -> null;
        };

        // we capture the command result (error) and show it to the player.
        Component[] failure = {null};
        // A command runs only if it has a non-empty argument, or if it is LEAVE, which takes none.
        // Otherwise the screen is just sent again with an empty notice.
        if ((command != null && !argument.isEmpty()) || act.action() == TeamPayloads.Action.LEAVE) {
            // Success output is refused and failures are accepted, so only an error message ends
            // up in failure[0]; a later message overwrites an earlier one.
            CommandSource capture = new CommandSource() {
                @Override
                public void sendSystemMessage(Component message) { failure[0] = message; }

                @Override
                public boolean acceptsSuccess() { return false; }

                @Override
                public boolean acceptsFailure() { return true; }

                @Override
                public boolean shouldInformAdmins() { return false; }
            };
            // The command runs with the player's own source stack, so permissions, position and
            // the checks in group() are the same as when typed.
            player.server.getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withSource(capture), command);
        }
        // Shows a captured error in red. Otherwise a successful invite gets a green confirmation
        // using the cleaned argument, and any other result gets an empty notice.
        Component notice = failure[0] != null ? failure[0].copy().withStyle(ChatFormatting.RED)
            : act.action() == TeamPayloads.Action.INVITE
                ? Component.translatable("coworld.teams.invited", argument).withStyle(ChatFormatting.GREEN)
            : Component.empty();
        sendScreen(player, notice);
    }

    // ── Commands ────────────────────────────────────────────────────────────────────────────

    private static final SimpleCommandExceptionType DISABLED =
        new SimpleCommandExceptionType(Component.translatable("coworld.rule.disabled_here", Parameters.TEAMS.displayName()));
    /** Team-wide chat (tc) disabled by the rule. */
    private static final SimpleCommandExceptionType NO_TEAM_CHAT =
        new SimpleCommandExceptionType(Component.translatable("coworld.rule.disabled_here", Parameters.TEAM_CHAT.displayName()));
    /**
     * Also thrown by kick when the named player cannot be found or is not in the team.
     */
    private static final SimpleCommandExceptionType NO_TEAM =
        new SimpleCommandExceptionType(Component.translatable("coworld.teams.none"));
    private static final SimpleCommandExceptionType ALREADY =
        new SimpleCommandExceptionType(Component.translatable("coworld.teams.already"));
    private static final SimpleCommandExceptionType NOT_LEADER =
        new SimpleCommandExceptionType(Component.translatable("coworld.teams.not_leader"));
    private static final SimpleCommandExceptionType NOT_INVITED =
        new SimpleCommandExceptionType(Component.translatable("coworld.teams.not_invited"));
    private static final SimpleCommandExceptionType BAD_NAME =
        new SimpleCommandExceptionType(Component.translatable("coworld.teams.bad_name"));
    private static final SimpleCommandExceptionType TAKEN =
        new SimpleCommandExceptionType(Component.translatable("coworld.teams.taken"));
    /**
     * Takes the team size limit so the message can show it.
     */
    private static final DynamicCommandExceptionType FULL =
        new DynamicCommandExceptionType(max -> Component.translatable("coworld.teams.full", max));

    /**
     * Holds one pending invitation per invitee; a new invite replaces the old one. join removes it
     * only after all checks pass.
     */
    private static final Map<UUID, String[]> INVITES = new HashMap<>(); // invitee → {group, team}

    /**
     * Shared gate for every command. It throws DISABLED when the player is outside a group, the
     * TEAMS rule is off, or the player is in a game.
     */
    private static WorldGroup group(ServerPlayer player) throws CommandSyntaxException {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null || !group.params().isActive(Parameters.TEAMS)
            || Games.of(player.level()) != null) throw DISABLED.create();
        return group;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("teams")
            .executes(c -> {  // without arguments — open the team screen
                ServerPlayer player = c.getSource().getPlayerOrException();
                // Called only for its check; the screen opens only where team commands are
                // allowed.
                group(player);
                sendScreen(player, Component.empty());
                return 1;
            })
            .then(Commands.literal("info").executes(c -> info(c.getSource().getPlayerOrException())))
            .then(Commands.literal("create")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(c -> create(c, null))
                    .then(Commands.argument("color", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                            COLORS.stream().map(ChatFormatting::getName), b))
                        .executes(c -> create(c, ChatFormatting.getByName(
                            StringArgumentType.getString(c, "color")))))))
            .then(Commands.literal("invite")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(Teams::invite)))
            .then(Commands.literal("join")
                .then(Commands.argument("name", StringArgumentType.word()).executes(Teams::join)))
            .then(Commands.literal("leave")
                .executes(c -> leave(c.getSource().getPlayerOrException())))
            .then(Commands.literal("kick")
                .then(Commands.argument("player", StringArgumentType.word()).executes(Teams::kick)))
            .then(Commands.literal("list").executes(c -> list(c.getSource().getPlayerOrException()))));

        // team-wide chat: tc toggles; tc <msg> sends one message.
        dispatcher.register(Commands.literal("tc")
            .executes(c -> {
                ServerPlayer player = c.getSource().getPlayerOrException();
                requireTeamChat(player);
                // Set.remove returns true when the toggle was on, so removing it switches chat
                // off; otherwise the UUID is added and chat switches on.
                boolean on = !TEAM_CHAT.remove(player.getUUID());
                if (on) TEAM_CHAT.add(player.getUUID());
                Chat.info(player, Component.translatable(on ? "coworld.teams.chat_on" : "coworld.teams.chat_off"));
                return 1;
            })
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(c -> {
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    requireTeamChat(player);
                    // The one-shot form leaves the toggle alone and returns 1 if the message was
                    // sent.
                    return teamMessage(player, StringArgumentType.getString(c, "message")) ? 1 : 0;
                })));
    }

    /**
     * Checks run in order: the TEAMS gate, then the TEAM_CHAT rule, then membership, so the first
     * failing condition picks the error shown.
     */
    private static void requireTeamChat(ServerPlayer player) throws CommandSyntaxException {
        WorldGroup group = group(player);
        if (!group.params().isActive(Parameters.TEAM_CHAT)) throw NO_TEAM_CHAT.create();
        if (teamOf(group, player.getUUID()) == null) throw NO_TEAM.create();
    }

    /**
     * Uses the same delivery filter as teamMessage: online members inside this group.
     */
    private static void announce(WorldGroup group, Team team, Component message) {
        for (UUID member : team.members()) {
            ServerPlayer other = CoWorldManager.server().getPlayerList().getPlayer(member);
            if (other != null && group.contains(other.serverLevel())) Chat.info(other, message);
        }
    }

    private static int create(CommandContext<CommandSourceStack> ctx, @Nullable ChatFormatting color)
        throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        WorldGroup group = group(player);
        String name = StringArgumentType.getString(ctx, "name");
        // Names must be 2 to 12 characters from letters, digits, underscore or hyphen: "ab" is
        // accepted, while "a" or "Red Team" throws BAD_NAME.
        if (!name.matches("[A-Za-z0-9_\\-]{2,12}")) throw BAD_NAME.create();
        if (teamOf(group, player.getUUID()) != null) throw ALREADY.create();

        List<Team> teams = all(group);
        // Name clashes are checked without regard to case, so "Red" is taken when "red" exists.
        if (teams.stream().anyMatch(t -> t.name().equalsIgnoreCase(name))) throw TAKEN.create();
        if (color == null || !COLORS.contains(color)) {
            Set<ChatFormatting> used = new HashSet<>();
            teams.forEach(t -> used.add(t.color()));
            // Picks the first palette color not yet in use. If all 14 are used, the count of
            // existing teams picks one: with 15 teams, 15 % 14 = 1 gives BLUE.
            color = COLORS.stream().filter(c -> !used.contains(c)).findFirst()
                .orElse(COLORS.get(teams.size() % COLORS.size()));
        }
        // The creator becomes leader and first member, so the new team starts with one member.
        Team team = new Team(name, color, player.getUUID(), new ArrayList<>(List.of(player.getUUID())));
        teams.add(team);
        save(group, teams);
        sync(player);
        // Announced to the whole group, not just the team.
        Chat.broadcast(group, Component.translatable("coworld.teams.created",
            player.getDisplayName(), team.display()));
        return 1;
    }

    private static int invite(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        WorldGroup group = group(player);
        Team team = teamOf(group, player.getUUID());
        if (team == null) throw NO_TEAM.create();
        int max = group.params().value(Parameters.TEAMS);
        // A team is full when its size reaches the rule value: with a limit of 4 and 4 members,
        // FULL(4) is thrown.
        if (team.members().size() >= max) throw FULL.create(max);
        // Stores the group id and team name for this target, replacing any earlier invite.
        INVITES.put(target.getUUID(), new String[] { group.id(), team.name() });

        Chat.info(player, Component.translatable("coworld.teams.invited", target.getDisplayName()));
        // The invitation has a clickable button that runs "/teams join <name>" for the target.
        Chat.info(target, Component.translatable("coworld.teams.invitation",
            player.getDisplayName(), team.display()).append(" ")
            .append(Chat.button(Component.translatable("coworld.teams.accept"),
                "/teams join " + team.name(), ChatFormatting.GREEN,
                Component.translatable("coworld.teams.accept_hover"))));
        target.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(),
            SoundSource.MASTER, 1f, 1.2f);
        return 1;
    }

    private static int join(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        WorldGroup group = group(player);
        String name = StringArgumentType.getString(ctx, "name");
        String[] invite = INVITES.get(player.getUUID());
        // The stored invitation must match this group and the requested name, ignoring case.
        if (invite == null || !invite[0].equals(group.id()) || !invite[1].equalsIgnoreCase(name))
            throw NOT_INVITED.create();
        if (teamOf(group, player.getUUID()) != null) throw ALREADY.create();
        List<Team> teams = all(group);
        // The invited team may no longer exist, which also gives NOT_INVITED.
        Team team = teams.stream().filter(t -> t.name().equalsIgnoreCase(name)).findFirst()
            .orElseThrow(NOT_INVITED::create);
        int max = group.params().value(Parameters.TEAMS);
        // Size is checked again here because the team may have filled after the invite was sent.
        if (team.members().size() >= max) throw FULL.create(max);

        INVITES.remove(player.getUUID());
        // This adds to the member list held inside teams, so the save below writes it.
        team.members().add(player.getUUID());
        save(group, teams);
        sync(player);
        announce(group, team, Component.translatable("coworld.teams.joined",
            player.getDisplayName(), team.display()));
        return 1;
    }

    private static int leave(ServerPlayer player) throws CommandSyntaxException {
        WorldGroup group = group(player);
        List<Team> teams = all(group);
        Team team = teams.stream().filter(t -> t.members().contains(player.getUUID()))
            .findFirst().orElseThrow(NO_TEAM::create);
        // Announced before removal, so the leaving player also receives the message.
        announce(group, team, Component.translatable("coworld.teams.left",
            player.getDisplayName(), team.display()));
        team.members().remove(player.getUUID());
        // The record is immutable, so the team is removed and added again at the end with the
        // right leader. A team left with no members is simply dropped.
        teams.remove(team);
        if (!team.members().isEmpty()) {
            // leader has left — leadership passes to the first remaining member
            UUID leader = team.leader().equals(player.getUUID()) ? team.members().get(0) : team.leader();
            teams.add(new Team(team.name(), team.color(), leader, team.members()));
        }
        save(group, teams);
        // Clears the team-chat toggle so the player's later chat is not intercepted.
        TEAM_CHAT.remove(player.getUUID());
        sync(player);
        return 1;
    }

    private static int kick(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        WorldGroup group = group(player);
        List<Team> teams = all(group);
        Team team = teams.stream().filter(t -> t.members().contains(player.getUUID()))
            .findFirst().orElseThrow(NO_TEAM::create);
        // Only the leader may kick.
        if (!team.leader().equals(player.getUUID())) throw NOT_LEADER.create();

        String name = StringArgumentType.getString(ctx, "player");
        // The target is found by name in the profile cache, so offline players can be kicked if
        // the cache knows them.
        GameProfile profile = player.server.getProfileCache() == null
            ? null : player.server.getProfileCache().get(name).orElse(null);
        // An unknown name, the leader's own name, or a non-member all give NO_TEAM. A member is
        // removed from the shared list as part of this check.
        if (profile == null || profile.getId().equals(player.getUUID())
            || !team.members().remove(profile.getId())) throw NO_TEAM.create();
        // The team object was changed in place inside teams, so saving teams keeps the removal.
        save(group, teams);
        announce(group, team, Component.translatable("coworld.teams.kicked",
            profile.getName(), team.display()));
        // A kicked player who is online is told, loses the chat toggle, and is re-synced; one who
        // is offline is re-synced at next login.
        ServerPlayer kicked = player.server.getPlayerList().getPlayer(profile.getId());
        if (kicked != null) {
            Chat.info(kicked, Component.translatable("coworld.teams.kicked_you", team.display()));
            TEAM_CHAT.remove(kicked.getUUID());
            sync(kicked);
        }
        return 1;
    }

    /**
     * Returns 0 and shows help when the player has no team; otherwise it returns 1 with the member
     * list.
     */
    private static int info(ServerPlayer player) throws CommandSyntaxException {
        WorldGroup group = group(player);
        Team team = teamOf(group, player.getUUID());
        if (team == null) {
            Chat.info(player, Component.translatable("coworld.teams.help"));
            return 0;
        }
        Chat.info(player, Component.translatable("coworld.teams.yours",
            team.display(), members(team)));
        return 1;
    }

    /**
     * Returns the number of teams, or 0 with a notice when there are none.
     */
    private static int list(ServerPlayer player) throws CommandSyntaxException {
        WorldGroup group = group(player);
        List<Team> teams = all(group);
        if (teams.isEmpty()) {
            Chat.info(player, Component.translatable("coworld.teams.empty"));
            return 0;
        }
        for (Team team : teams)
            Chat.info(player, Component.empty().append(team.display())
                .append(Component.literal(" — ").withStyle(ChatFormatting.DARK_GRAY))
                .append(members(team)));
        return teams.size();
    }

    /**
     * Joins member names with commas and marks the leader with a star: leader A and member B give
     * "★A, B". Names come from the profile cache only, falling back to the first 8 UUID
     * characters.
     */
    private static MutableComponent members(Team team) {
        MutableComponent line = Component.empty();
        GameProfileCache cache = CoWorldManager.server().getProfileCache();
        for (int i = 0; i < team.members().size(); i++) {
            UUID id = team.members().get(i);
            String name = cache == null ? id.toString().substring(0, 8)
                : cache.get(id).map(p -> p.getName()).orElse(id.toString().substring(0, 8));
            line.append(Component.literal((id.equals(team.leader()) ? "★" : "") + name)
                .withStyle(ChatFormatting.WHITE));
            if (i < team.members().size() - 1) line.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
        }
        return line;
    }
}
