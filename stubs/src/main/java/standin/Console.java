// Stand-in for the player's hands and the client's keyboard and mouse (the host's part): each console word
// does what the game does for that input, posting the events the game posts.
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Turns one console line into the game action it names by calling server and client code directly,
 * posting the NeoForge event the game posts first, so that a cancelled event stops the action.
 */
final class Console {
    private Console() {}

    /** Runs one line; false when its first word is unknown. */
    static boolean run(Host host, String line) throws CommandSyntaxException {
        if (line.startsWith("/")) {
            ServerPlayer p = host.player;
            host.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), line.substring(1));
            return true;
        }
        String[] w = line.split("\\s+");
        ServerPlayer p = host.player;
        ServerLevel level = p.serverLevel();
        Minecraft mc = Minecraft.getInstance();
        switch (w[0]) {
            case "as" -> host.login(w[1], w.length >= 4 && w[2].equals("op") ? Integer.parseInt(w[3]) : -1);
            case "tick" -> host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "break" -> {
                // Outside creative, mining a block the game can't break (negative destroy speed) never ends.
                BlockPos pos = pos(w, 1);
                boolean unbreakable = !p.isCreative() && level.getBlockState(pos).getDestroySpeed(level, pos) < 0.0F;
                if (unbreakable || !p.gameMode.destroyBlock(pos)) host.print("[host] the block was not broken");
            }
            // Unlike placing from the hand in the game, the block is set without any item in hand
            // and nothing is used up.
            case "place" -> place(host, p, level, pos(w, 1), block(w[4]).defaultBlockState());
            case "use" -> use(host, p, level, pos(w, 1));
            case "useitem" -> {
                if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND)).isCanceled()) {
                    InteractionResultHolder<ItemStack> result = p.getMainHandItem().use(level, p, InteractionHand.MAIN_HAND);
                    p.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
                }
            }
            case "give" -> {
                ItemStack stack = new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
                if (!p.getInventory().add(stack)) host.print("[host] no room in the inventory");
            }
            case "hold" -> p.getInventory().selected = Integer.parseInt(w[1]);
            case "attack" -> {
                Entity target = entity(host, level, w[1]);
                if (!NeoForge.EVENT_BUS.post(new AttackEntityEvent(p, target)).isCanceled()) p.attack(target);
            }
            case "interact" -> interact(host, p, entity(host, level, w[1]));
            case "trade" -> trade(host, p, Integer.parseInt(w[1]));
            case "spawn" -> spawn(host, level, w[1], new Vec3(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "kill" -> entity(host, level, w[1]).kill();
            case "die" -> p.kill();
            case "goto" -> {
                Vec3 to = new Vec3(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                ServerLevel target = w.length > 4 ? host.server.getLevel(ResourceKey.create(Registries.DIMENSION, id(w[4]))) : level;
                if (target == null) throw new IllegalArgumentException("no level " + w[4]);
                if (target == level) p.teleportTo(to.x, to.y, to.z);
                else p.teleportTo(target, to.x, to.y, to.z, p.getYRot(), p.getXRot());
                // Walking into a block: the game checks the blocks the player stands in.
                BlockPos feet = p.blockPosition();
                for (BlockPos at : new BlockPos[] {feet, feet.above()}) {
                    p.serverLevel().getBlockState(at).entityInside(p.serverLevel(), at, p);
                }
            }
            case "chat" -> {
                String text = line.substring(4).strip();
                ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(p, text, Component.literal(text)));
                if (!event.isCanceled()) {
                    // Unlike the game, which sends player chat, the message goes out as a system
                    // message with the name in angle brackets.
                    Component message = Component.literal("<" + p.getGameProfile().getName() + "> ").append(event.getMessage());
                    host.server.getPlayerList().getPlayers().forEach(to -> to.sendSystemMessage(message));
                }
            }
            case "craft" -> {
                ItemStack result = new ItemStack(item(w[1]));
                // Taking the result asks ResultSlot.mayPickup, which the mod's CraftingResultMixin hands to its gate.
                if (com.belrovio.coworld.content.CraftingGate.allowed(p, result)) {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(p, result));
                    p.getInventory().add(result);
                }
            }
            case "smelt" -> {
                // N of the item from the inventory go into a furnace; the result of its smelting recipe is taken out.
                Item input = item(w[1]);
                int count = w.length > 2 ? Integer.parseInt(w[2]) : 1;
                var recipe = host.server.getRecipeManager().getRecipeFor(net.minecraft.world.item.crafting.RecipeType.SMELTING,
                        new net.minecraft.world.item.crafting.SingleRecipeInput(new ItemStack(input)), level);
                if (recipe.isEmpty() || p.getInventory().countItem(input) < count) {
                    host.print("[host] nothing was smelted");
                } else {
                    // Unlike a furnace, no fuel is burned and no cooking time passes; all the
                    // inputs are taken and all the results are given at once.
                    p.getInventory().clearOrCountMatchingItems(s -> s.is(input), count, new net.minecraft.world.SimpleContainer(0));
                    ItemStack result = recipe.get().value().getResultItem(level.registryAccess()).copyWithCount(count);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(p, result));
                    p.getInventory().add(result);
                }
            }
            case "fish" -> {
                // Reeling in a catch (a pufferfish).
                ItemFishedEvent event = NeoForge.EVENT_BUS.post(new ItemFishedEvent(p, List.of(new ItemStack(Items.PUFFERFISH))));
                if (!event.isCanceled()) event.getDrops().forEach(p.getInventory()::add);
            }
            case "breed" -> {
                // The two nearest animals of a type, fed by the player, have a child.
                Entity a = entity(host, level, w[1]);
                Entity b = null;
                for (Entity e : level.getAllEntities()) {
                    if (e != a && e.getType() == a.getType() && (b == null || e.distanceToSqr(p) < b.distanceToSqr(p))) b = e;
                }
                if (b == null) throw new IllegalArgumentException("no second " + w[1]);
                // Unlike breeding in the game, neither animal has to be in love mode and no food
                // is taken from the player; the child is simply a new entity of the first parent's
                // type.
                AgeableMob child = (AgeableMob) a.getType().create(level);
                child.moveTo(a.getX(), a.getY(), a.getZ(), 0, 0);
                if (!NeoForge.EVENT_BUS.post(new BabyEntitySpawnEvent((Mob) a, (Mob) b, child, p)).isCanceled()) level.addFreshEntity(child);
            }
            case "key" -> {
                // Backspace goes to the open screen, as a key press does; other names are key mappings.
                if (w[1].equals("key.keyboard.backspace")) {
                    if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
                    return true;
                }
                KeyMapping key = null;
                for (KeyMapping k : mc.options.keyMappings) if (k.getName().equals(w[1])) key = k;
                if (key == null) throw new IllegalArgumentException("no key mapping " + w[1]);
                KeyMapping.click(key.getKey());
                key.setDown(true); // a tap: down for one client tick, then up
                host.client.tick();
                key.setDown(false);
            }
            case "me" -> me(host, p);
            case "tab" -> tab(host, p);
            case "screen" -> host.client.renderScreen(true, w.length == 3 ? Integer.parseInt(w[1]) : -1, w.length == 3 ? Integer.parseInt(w[2]) : -1);
            case "world" -> host.client.renderWorld();
            case "hud" -> host.client.renderHud();
            case "click" -> {
                boolean done = w.length == 3 && w[1].matches("-?\\d+") && w[2].matches("-?\\d+")
                        ? host.client.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]))
                        : host.client.click(line.substring(5).strip());
                if (!done) host.print("[host] nothing there to click");
            }
            case "sneak" -> p.setShiftKeyDown(!p.isShiftKeyDown());
            case "speak" -> {
                // One microphone packet of the current player (whispered with "speak whisper").
                List<String> heard = de.maxhenkel.voicechat.Voicechat.speak(p, w.length > 1 && w[1].equals("whisper"));
                host.print("[voice] heard by: " + (heard.isEmpty() ? "nobody" : String.join(", ", heard)));
            }
            case "sprint" -> p.setSprinting(true);
            case "rclick" -> {
                if (!host.client.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]), 1)) host.print("[host] nothing there to click");
            }
            case "type" -> {
                if (mc.screen != null) line.substring(4).strip().chars().forEach(c -> mc.screen.charTyped((char) c, 0));
            }
            case "esc" -> {
                if (mc.screen != null) mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            }
            case "quit" -> host.quit();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** What the player sees of themself: where they are (F3), hearts, food, XP level, effects, game mode, inventory (E) and attack speed. */
    private static void me(Host host, ServerPlayer p) {
        StringBuilder s = new StringBuilder("[me] " + p.level().dimension().location() + " " + p.getBlockX() + " " + p.getBlockY()
                + " " + p.getBlockZ() + ", health " + p.getHealth() + ", food " + p.getFoodData().getFoodLevel() + ", "
                + p.gameMode.getGameModeForPlayer().getName() + ", time " + p.level().getDayTime()
                + ", border " + p.level().getWorldBorder().getSize() + ", level " + p.experienceLevel);
        p.getActiveEffects().forEach(e -> s.append(", ").append(e.getEffect().getRegisteredName()));
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (!p.getInventory().getItem(i).isEmpty()) s.append(", ").append(p.getInventory().getItem(i));
        }
        s.append(", attack speed ").append(p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED));
        host.print(s.toString());
    }

    /** The tab list as the client holds it (Tab held): everyone online starts listed, then the listed updates sent apply. */
    private static void tab(Host host, ServerPlayer p) {
        // The list is the HUD's tab list layer, drawn while Tab is held unless a listener cancels it.
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre(host.graphics(),
                net.minecraft.client.DeltaTracker.ONE, net.neoforged.neoforge.client.gui.VanillaGuiLayers.TAB_LIST, (g, d) -> {})).isCanceled()) {
            host.print("[tab] hidden");
            return;
        }
        java.util.Map<java.util.UUID, Boolean> listed = new java.util.HashMap<>();
        net.minecraft.network.protocol.game.ClientboundTabListPacket footer = null;
        for (var packet : p.connection.sent) {
            if (packet instanceof ClientboundPlayerInfoUpdatePacket info
                    && info.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED)) {
                info.entries().forEach(e -> listed.put(e.profileId(), e.listed()));
            } else if (packet instanceof net.minecraft.network.protocol.game.ClientboundTabListPacket t) footer = t;
        }
        StringBuilder s = new StringBuilder("[tab]");
        for (ServerPlayer other : host.server.getPlayerList().getPlayers()) {
            if (listed.getOrDefault(other.getUUID(), true)) s.append(' ').append(other.getGameProfile().getName());
        }
        if (footer != null) s.append(" | ").append(footer.header().getString().replace('\n', ' ')).append(" | ").append(footer.footer().getString());
        host.print(s.toString());
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static ResourceLocation id(String name) {
        return name.contains(":") ? ResourceLocation.parse(name) : ResourceLocation.withDefaultNamespace(name);
    }

    private static Block block(String name) {
        return BuiltInRegistries.BLOCK.getOptional(id(name)).orElseThrow(() -> new IllegalArgumentException("no block " + name));
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.getOptional(id(name)).orElseThrow(() -> new IllegalArgumentException("no item " + name));
    }

    /** A player by name, an entity by its id number, or the nearest entity of a type. */
    private static Entity entity(Host host, ServerLevel level, String name) {
        ServerPlayer named = host.server.getPlayerList().getPlayerByName(name);
        if (named != null) return named;
        if (name.matches("\\d+")) {
            Entity byId = level.getEntity(Integer.parseInt(name));
            if (byId != null) return byId;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id(name))
                .orElseThrow(() -> new IllegalArgumentException("no entity " + name));
        ServerPlayer p = host.player;
        Entity nearest = null;
        for (Entity e : level.getAllEntities()) {
            if (e.getType() == type && e != p && (nearest == null || e.distanceToSqr(p) < nearest.distanceToSqr(p))) nearest = e;
        }
        if (nearest == null) throw new IllegalArgumentException("no " + name + " in this level");
        return nearest;
    }

    /** The block is set, then the place event may take it back, as NeoForge does. */
    private static void place(Host host, ServerPlayer p, ServerLevel level, BlockPos pos, BlockState state) {
        BlockState old = level.getBlockState(pos);
        // As the game places a chest: beside a single chest facing the same way, the two join into
        // a double chest (the new half LEFT if the partner is clockwise of its facing, else RIGHT).
        BlockPos partner = null;
        for (ChestType type : new ChestType[] {ChestType.LEFT, ChestType.RIGHT}) {
            if (!(state.getBlock() instanceof ChestBlock) || partner != null) break;
            BlockPos at = pos.relative(ChestBlock.getConnectedDirection(state.setValue(ChestBlock.TYPE, type)));
            BlockState there = level.getBlockState(at);
            if (there.is(state.getBlock()) && there.getValue(ChestBlock.TYPE) == ChestType.SINGLE
                    && there.getValue(ChestBlock.FACING) == state.getValue(ChestBlock.FACING)) {
                partner = at;
                state = state.setValue(ChestBlock.TYPE, type);
                level.setBlock(at, there.setValue(ChestBlock.TYPE, type == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT), Block.UPDATE_ALL);
            }
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, p)).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
            if (partner != null) level.setBlock(partner, level.getBlockState(partner).setValue(ChestBlock.TYPE, ChestType.SINGLE), Block.UPDATE_ALL);
            host.print("[host] the block was not placed");
        }
    }

    /** A right-click on an entity: the two interact events, then the entity's answer; a trade screen shows its offers. */
    private static void interact(Host host, ServerPlayer p, Entity target) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(p, InteractionHand.MAIN_HAND, target)).isCanceled()
                || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target)).isCanceled()) return;
        target.interact(p, InteractionHand.MAIN_HAND);
        if (p.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu menu) {
            StringBuilder s = new StringBuilder("[trade] " + p.menuTitle.getString());
            for (int i = 0; i < menu.getOffers().size(); i++) {
                var offer = menu.getOffers().get(i);
                s.append(i == 0 ? ": " : ", ").append(i).append(' ').append(offer.getCostA()).append(" → ").append(offer.getResult());
            }
            host.print(s.toString());
        }
    }

    /** Picks offer N on the open trade screen and takes its result, paying from the inventory as the screen does. */
    private static void trade(Host host, ServerPlayer p, int index) {
        // Unlike the trade screen, taking the result here checks and pays only the offer's first
        // cost, so any second cost the offer asks for is never taken.
        if (!(p.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu menu)) throw new IllegalStateException("no trade screen open");
        var offer = menu.getOffers().get(index);
        ItemStack cost = offer.getCostA();
        if (offer.isOutOfStock() || p.getInventory().countItem(cost.getItem()) < cost.getCount()) {
            host.print("[host] the trade was not made");
            return;
        }
        p.getInventory().clearOrCountMatchingItems(s -> s.is(cost.getItem()), cost.getCount(), new net.minecraft.world.SimpleContainer(0));
        offer.increaseUses();
        if (!p.getInventory().add(offer.assemble())) host.print("[host] no room in the inventory");
    }

    private static void use(Host host, ServerPlayer p, ServerLevel level, BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos)).isCanceled()) return;
        // Unlike a real click, the hit is always the block's center on its top face, and only
        // useWithoutItem runs, so the held item's own use on the block is never tried.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        level.getBlockState(pos).useWithoutItem(level, p, hit);
    }

    private static void spawn(Host host, ServerLevel level, String name, Vec3 at) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id(name))
                .orElseThrow(() -> new IllegalArgumentException("no entity " + name));
        Entity e = type.create(level);
        if (e == null) throw new IllegalArgumentException("can't spawn " + name);
        e.moveTo(at.x, at.y, at.z, 0, 0);
        if (e instanceof Mob mob && NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, MobSpawnType.COMMAND)).isSpawnCancelled()) {
            host.print("[host] the spawn was cancelled");
            return;
        }
        level.addFreshEntity(e);
        host.print("[host] spawned " + name.toLowerCase(Locale.ROOT) + " #" + e.getId());
    }
}
