// Stand-in for the host program: NeoForge's loader with Minecraft's integrated server and client in one JVM,
// driven by console lines as shared/HOST.md lays out. It does the host's part and lets the mod's own code run.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.belrovio.coworld.net.EconomyPayload;
import com.belrovio.coworld.net.GameHudPayload;
import com.belrovio.coworld.net.TemperaturePayload;
import com.belrovio.coworld.net.WaypointsPayload;
import com.belrovio.coworld.net.WorldAmbiencePayload;
import com.belrovio.coworld.net.WorldStatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Host {
    final Path dir;
    private final PrintStream out;
    final MinecraftServer server;
    final Client client;
    ServerPlayer player;
    /** Per player: how many of their messages were printed, and the last action bar and title shown. */
    private final Map<UUID, Integer> printed = new HashMap<>();
    private final Map<UUID, Component[]> shown = new HashMap<>();
    /** Per player, the last payload of each type the client keeps as state, replayed when the client switches to
     *  them (the one client stands in for each player's own); screens and toasts are not replayed. */
    private final Map<UUID, Map<ResourceLocation, CustomPacketPayload>> lastSent = new HashMap<>();
    private static final Set<ResourceLocation> STATE = Set.of(WorldStatePayload.TYPE.id(), WorldAmbiencePayload.TYPE.id(),
            TemperaturePayload.TYPE.id(), WaypointsPayload.TYPE.id(), EconomyPayload.TYPE.id(), GameHudPayload.TYPE.id());
    private final StringBuilder captured = new StringBuilder();
    private final List<Map.Entry<ServerPlayer, CustomPacketPayload>> outbox = new ArrayList<>();
    private boolean stopped;

    public static void main(String[] args) throws IOException {
        // The mod's own boot line (its parameter count) is logged at debug level.
        System.setProperty("org.slf4j.simpleLogger.log.com.belrovio.coworld.CoWorld", "debug");
        Path dir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--dir")) dir = Path.of(args[i + 1]);
        }
        Host host = start(dir, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        host.out.print("> ");
        host.out.flush();
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            host.run(line);
            if (!host.stopped) {
                host.out.print("> ");
                host.out.flush();
            }
        }
        if (!host.stopped) host.run("quit");
    }

    /** Loads the mod, starts the server in {@code dir} and logs the default player in. */
    public static Host start(Path dir, PrintStream out) {
        Boot.mods();
        out.println("[host] loaded mod coworld");
        Host host = new Host(dir, out);
        host.login("Alex", 4);
        host.flush();
        return host;
    }

    private Host(Path dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.server = Boot.server(dir);
        this.client = new Client(this);
        PacketDistributor.toPlayer = this::toClient;
        PacketDistributor.toServer = this::toServer;
        Boot.startServer(server);
        out.println("[host] server started in " + dir.toAbsolutePath().normalize());
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        captured.setLength(0);
        line = line.strip();
        if (line.isEmpty()) return "";
        try {
            if (!Console.run(this, line)) print("[host] unknown word: " + line.split(" ")[0]);
            respawnDead();
            handleOutbox();
        } catch (CommandSyntaxException e) {
            print("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            print("[host] " + line + " failed: " + e);
            e.printStackTrace(out);
        }
        flush();
        return captured.toString();
    }

    void print(String text) {
        out.println(text);
        captured.append(text).append('\n');
    }

    /** Prints what each player was told since the last line, the current player's client view after. */
    void flush() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String who = p == player ? "" : "(" + p.getGameProfile().getName() + ") ";
            int from = printed.getOrDefault(p.getUUID(), 0);
            for (int i = from; i < p.messages.size(); i++) print(who + "[chat] " + p.messages.get(i).getString());
            printed.put(p.getUUID(), p.messages.size());
            Component[] last = shown.computeIfAbsent(p.getUUID(), k -> new Component[3]);
            if (p.actionBar != null && p.actionBar != last[0]) print(who + "[action bar] " + p.actionBar.getString());
            if (p.title != null && p.title != last[1]) print(who + "[title] " + p.title.getString());
            if (p.subtitle != null && p.subtitle != last[2]) print(who + "[subtitle] " + p.subtitle.getString());
            last[0] = p.actionBar;
            last[1] = p.title;
            last[2] = p.subtitle;
        }
        client.sync();
        client.flush();
    }

    // ---- players ----

    /** Logs a player in (or switches to one already in) and points the client at them. */
    ServerPlayer login(String name, int op) {
        ServerPlayer existing = server.getPlayerList().getPlayerByName(name);
        if (existing != null) {
            if (op >= 0) server.getPlayerList().op(existing.getGameProfile(), op);
            switchTo(existing);
            return existing;
        }
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        server.getPlayerList().op(profile, Math.max(op, 0));
        ServerPlayer p = Players.join(server, profile, dir);
        printed.put(p.getUUID(), p.messages.size());
        switchTo(p);
        Players.announceLogin(p);
        return p;
    }

    private void switchTo(ServerPlayer p) {
        player = p;
        client.attach(p);
        Map<ResourceLocation, CustomPacketPayload> replay = lastSent.get(p.getUUID());
        if (replay != null) List.copyOf(replay.values()).forEach(payload -> deliver(payload, true, p));
    }

    // ---- payloads: encoded and decoded through their stream codecs, both ways ----

    private void toClient(ServerPlayer target, CustomPacketPayload payload) {
        if (STATE.contains(payload.type().id())) {
            lastSent.computeIfAbsent(target.getUUID(), k -> new LinkedHashMap<>()).put(payload.type().id(), payload);
        }
        if (target == player) deliver(payload, true, target);
    }

    // As over a connection, the server handles what the client sent after the client's own work (here: the line).
    private void toServer(CustomPacketPayload payload) {
        if (player != null) outbox.add(Map.entry(player, payload));
    }

    private void handleOutbox() {
        while (!outbox.isEmpty()) {
            Map.Entry<ServerPlayer, CustomPacketPayload> sent = outbox.remove(0);
            deliver(sent.getValue(), false, sent.getKey());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(CustomPacketPayload payload, boolean toClient, ServerPlayer target) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        var handler = toClient ? reg.clientHandler() : reg.serverHandler();
        if (handler == null) throw new IllegalStateException("Payload " + payload.type().id() + " may not go that way");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        reg.codec().encode(buf, payload);
        Object decoded = reg.codec().decode(buf);
        Player who = toClient ? client.player() : target;
        handler.handle((CustomPacketPayload) decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return who;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    // ---- time and stop ----

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            handleOutbox();
            server.tickServer(() -> true);
            net.minecraft.Util.standinTickedMillis += 50;
            client.tick();
            respawnDead();
        }
    }

    /** A dead player presses Respawn on the death screen at once. */
    private void respawnDead() {
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            if (p.isDeadOrDying()) server.getPlayerList().respawn(p, false);
        }
    }

    /** Saves everything and stops; a later start on the same folder loads it. */
    public void quit() {
        if (stopped) return;
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) Players.leave(server, p, dir);
        // The client leaves too, and with it go the boss bars it was shown.
        net.minecraft.server.level.ServerBossEvent.SHOWN.clear();
        server.saveEverything(false, true, true);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        server.close();
        stopped = true;
        print("[host] saved and stopped");
    }

    boolean stopped() {
        return stopped;
    }

    GuiGraphics graphics() {
        return new GuiGraphics(Minecraft.getInstance());
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        server.getPlayerList().getPlayers().forEach(p -> names.add(p.getGameProfile().getName()));
        return names;
    }
}
