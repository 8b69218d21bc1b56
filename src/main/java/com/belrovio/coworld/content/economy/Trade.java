/*
 * Runs a server-side shop and a player market that share one trade screen. Right-clicks on the
 * tagged villager, /shop and /market all go through open, which sends a data packet built from the
 * fixed catalog and the group's stored listings. Client actions come back through handle, which
 * runs a shop buy or sell or a market buy or cancel and then sends fresh data. Market listings are
 * compound tags kept in the group's custom level data, with ids taken from a stored counter.
 * tickWorld periodically spawns or removes the merchant near the overworld's shared spawn,
 * following the spawn_shop rule.
 */
package com.belrovio.coworld.content.economy;

import com.belrovio.coworld.net.TradePayloads;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParams;
import com.belrovio.coworld.util.Chat;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The shop economy: with {@code spawn_shop} on, a merchant is posted at the
 * shared spawn, and interacting with it opens the shop.
 *
 * <p>The catalog lives server-side and the trade screen is driven by packets;
 * selling is bounded by what the player actually holds. {@code player_market}
 * adds a shared trading post backed by persisted per-group listings.
 */
@EventBusSubscriber(modid = "coworld")
public final class Trade {
    /**
     * Persistent-data flag that marks the merchant villager; it is set only in tickWorld and read
     * by onInteract, nearMerchant and tickWorld.
     */
    private static final String MERCHANT_TAG = "coworld.merchant";
    /**
     * Key in the group's custom data for the listing list; each listing holds Id, Seller,
     * SellerName, Item and Price.
     */
    private static final String MARKET = "Market";
    /**
     * Per-seller cap checked by /market sell, counting that seller's listings across the whole
     * group.
     */
    private static final int MAX_LISTINGS = 8;
    /**
     * Blocks added on each side of the player's bounding box when looking for a merchant.
     */
    private static final double SHOP_RANGE = 8.0;

    /**
     * Thrown by /market sell when the player has no group or player_market is off; the argument is
     * the rule's display name.
     */
    private static final DynamicCommandExceptionType NOT_HERE = new DynamicCommandExceptionType(
            name -> Component.translatable("coworld.rule.not_enabled", name));

    /**
     * The shop catalogue: what the merchant sells (and at what price) and buys
     * (at what price), per lot of {@code count} items. {@code -1} means "does not
     * trade that way". The client renders straight from {@link TradePayloads.ShopEntry}s.
     */
    private record Lot(Item item, int count, int buy, int sell) {
    }

    /**
     * A client's BUY or SELL action index is a position in this list, so reordering entries
     * changes what those indices mean. For example, the oak log lot sells 16 logs for 12 coins and
     * buys them back for 6 before the selling rate is applied.
     */
    private static final List<Lot> CATALOG = List.of(
            // materials & resources
            new Lot(Items.COBBLESTONE, 64, -1, 4),
            new Lot(Items.OAK_LOG, 16, 12, 6),
            new Lot(Items.COAL, 8, 10, 4),
            new Lot(Items.IRON_INGOT, 1, 10, 4),
            new Lot(Items.GOLD_INGOT, 1, 14, 6),
            new Lot(Items.REDSTONE, 16, 14, 6),
            new Lot(Items.LAPIS_LAZULI, 8, 14, 6),
            new Lot(Items.DIAMOND, 1, 100, 40),
            new Lot(Items.EMERALD, 1, 60, 25),
            new Lot(Items.STRING, 8, -1, 3),
            new Lot(Items.BONE, 8, -1, 3),
            new Lot(Items.ROTTEN_FLESH, 16, -1, 2),
            new Lot(Items.GUNPOWDER, 4, 12, 5),
            new Lot(Items.ENDER_PEARL, 1, 30, 8),
            new Lot(Items.LEATHER, 4, 10, 4),
            // food
            new Lot(Items.WHEAT, 16, 8, 4),
            new Lot(Items.SUGAR_CANE, 16, 8, 4),
            new Lot(Items.PUMPKIN, 4, -1, 3),
            new Lot(Items.BREAD, 8, 10, -1),
            new Lot(Items.COOKED_BEEF, 8, 16, -1),
            new Lot(Items.GOLDEN_CARROT, 4, 20, -1),
            new Lot(Items.GOLDEN_APPLE, 1, 90, -1),
            // tools & gear
            new Lot(Items.TORCH, 32, 6, -1),
            new Lot(Items.IRON_PICKAXE, 1, 30, -1),
            new Lot(Items.IRON_SWORD, 1, 25, -1),
            new Lot(Items.IRON_AXE, 1, 25, -1),
            new Lot(Items.SHIELD, 1, 20, -1),
            new Lot(Items.BOW, 1, 25, -1),
            new Lot(Items.ARROW, 32, 12, -1),
            new Lot(Items.WATER_BUCKET, 1, 15, -1),
            new Lot(Items.WHITE_BED, 1, 12, -1),
            // farming & misc
            new Lot(Items.OAK_SAPLING, 4, 6, -1),
            new Lot(Items.WHEAT_SEEDS, 16, 4, -1),
            new Lot(Items.BONE_MEAL, 16, 10, -1),
            new Lot(Items.EXPERIENCE_BOTTLE, 8, 40, -1),
            new Lot(Items.NAME_TAG, 1, 60, -1),
            new Lot(Items.SADDLE, 1, 60, -1),
            new Lot(Items.LEAD, 2, 15, -1),
            new Lot(Items.FIREWORK_ROCKET, 16, 30, -1));

    private Trade() {
    }

    /** Any right-click on a shop merchant opens the shop screen instead. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // The tag is tested first so interactions with any other entity are left untouched.
        if (!event.getTarget().getPersistentData().getBoolean(MERCHANT_TAG)) {
            return;
        }
        // Only the server-side event is cancelled and opens the screen; on the client side the
        // entity is not a ServerPlayer, so nothing happens there.
        if (event.getEntity() instanceof ServerPlayer player) {
            event.setCanceled(true);
            open(player);
        }
    }

    /**
     * Searches the player's own level, excluding the player, and is true if any tagged entity
     * touches the box grown by SHOP_RANGE.
     */
    public static boolean nearMerchant(ServerPlayer player) {
        return !player.level().getEntities(player, player.getBoundingBox().inflate(SHOP_RANGE),
                e -> e.getPersistentData().getBoolean(MERCHANT_TAG)).isEmpty();
    }

    public static void open(ServerPlayer player) {
        // The shop section needs both the rule and a nearby merchant, while the market needs only
        // its rule, so the market can open from anywhere.
        boolean shop = WorldParams.isActive(player.level(), Parameters.SPAWN_SHOP)
                && nearMerchant(player);
        boolean market = WorldParams.isActive(player.level(), Parameters.PLAYER_MARKET);
        if (!shop && !market) {
            // The error tells a player who is too far away to go to the merchant when the shop
            // rule is on; otherwise it says there is no shop.
            Chat.error(player, Component.translatable(
                    WorldParams.isActive(player.level(), Parameters.SPAWN_SHOP)
                            ? "coworld.shop.go_to_merchant" : "coworld.shop.none"));
            return;
        }
        PacketDistributor.sendToPlayer(player, data(player, shop, market));
        if (shop) {
            player.playNotifySound(SoundEvents.VILLAGER_TRADE, SoundSource.NEUTRAL, 0.6F, 1.0F);
        }
    }

    /**
     * Builds a full snapshot for the screen: the shop list is empty when shop is false, and the
     * market list is empty when market is off or the level has no group.
     */
    private static TradePayloads.Data data(ServerPlayer player, boolean shop, boolean market) {
        List<TradePayloads.ShopEntry> shopEntries = new ArrayList<>();
        if (shop) {
            for (Lot lot : CATALOG) {
                // Counts the whole lots the player could offer, e.g. 40 oak logs in lots of 16
                // gives 2; lots the merchant does not buy get 0.
                int owned = lot.sell >= 0 ? player.getInventory().countItem(lot.item) / lot.count : 0;
                // The sell price goes through sellPrice, so the current rate can turn it into -1.
                shopEntries.add(new TradePayloads.ShopEntry(new ItemStack(lot.item, lot.count),
                        lot.buy, sellPrice(player, lot.sell), owned));
            }
        }
        List<TradePayloads.MarketEntry> marketEntries = new ArrayList<>();
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (market && group != null) {
            // getList with TAG_COMPOUND yields compound elements, which makes the cast below hold.
            for (Tag raw : group.levelData().custom().getList(MARKET, Tag.TAG_COMPOUND)) {
                CompoundTag listing = (CompoundTag) raw;
                ItemStack stack = ItemStack.parseOptional(player.registryAccess(), listing.getCompound("Item"));
                // The final flag marks listings posted by this player, compared by UUID.
                marketEntries.add(new TradePayloads.MarketEntry(
                        listing.getInt("Id"),
                        stack,
                        listing.getLong("Price"),
                        listing.getString("SellerName"),
                        listing.getUUID("Seller").equals(player.getUUID())));
            }
        }
        return new TradePayloads.Data(shop, shopEntries, market, marketEntries, Economy.balance(player));
    }

    /**
     * Action fields arrive from the client, so each branch checks its own conditions before
     * changing anything.
     */
    public static void handle(ServerPlayer player, TradePayloads.Action action) {
        switch (action.kind()) {
            case BUY, SELL -> shopAction(player, action);
            case MARKET_BUY -> marketBuy(player, action.index());
            case MARKET_CANCEL -> marketCancel(player, action.index());
        }
        // Refresh at the current spot - the player may have walked away.
        boolean shop = WorldParams.isActive(player.level(), Parameters.SPAWN_SHOP) && nearMerchant(player);
        boolean market = WorldParams.isActive(player.level(), Parameters.PLAYER_MARKET);
        // When neither section is active after the action, no refresh packet is sent.
        if (shop || market) {
            PacketDistributor.sendToPlayer(player, data(player, shop, market));
        }
    }

    // ===== shop =====

    private static void shopAction(ServerPlayer player, TradePayloads.Action action) {
        // Rule and distance are checked again because an action packet can arrive after the player
        // has walked away or the rule has changed.
        if (!WorldParams.isActive(player.level(), Parameters.SPAWN_SHOP)
                || !nearMerchant(player)) {
            return;
        }
        if (action.index() < 0 || action.index() >= CATALOG.size()) {
            return;
        }
        Lot lot = CATALOG.get(action.index());
        // The lot count is clamped to 1..64, so 0 or a negative value becomes 1 and 100 becomes
        // 64.
        int lots = Math.max(1, Math.min(64, action.lots()));
        if (action.kind() == TradePayloads.Kind.BUY) {
            if (lot.buy < 0) {
                return;
            }
            // The cost is computed as a long, e.g. a diamond at 100 times 64 lots is 6400; a false
            // result from Economy.change ends the buy before any item is given.
            if (!Economy.change(player, -(long) lot.buy * lots)) {
                Chat.actionBar(player, Component.translatable("coworld.coins.not_enough",
                        Economy.format(Economy.balance(player))).withStyle(ChatFormatting.RED));
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 0.6F, 1.0F);
                return;
            }
            // Items are delivered in stacks no larger than the item's default maximum, e.g. 64
            // lots of 32 torches is 2048 torches in 32 stacks of 64; anything that does not fit is
            // dropped at the player.
            int remaining = lots * lot.count;
            while (remaining > 0) {
                int size = Math.min(remaining, lot.item.getDefaultMaxStackSize());
                ItemStack stack = new ItemStack(lot.item, size);
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
                remaining -= size;
            }
            player.playNotifySound(SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.6F, 1.0F);
            Achievements.grant(player, "customer");
        } else {
            // Uses the rate-adjusted price, which is -1 when the merchant does not buy the item or
            // the price rounds to zero.
            int price = sellPrice(player, lot.sell);
            if (price < 0) {
                return;
            }
            // Only unmodified stacks count, so renamed or enchanted items are never taken.
            int available = countPlain(player, lot.item) / lot.count;
            // Sells up to the requested lots, e.g. asking for 5 lots of 64 cobblestone while
            // holding 150 sells 2 lots and removes 128.
            int sold = Math.min(lots, available);
            if (sold <= 0) {
                return;
            }
            removeItems(player, lot.item, sold * lot.count);
            // Payment is the scaled price times the lots actually sold, made after the items are
            // removed.
            Economy.change(player, (long) price * sold);
            player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.NEUTRAL, 0.6F, 1.3F);
        }
    }

    /** What the merchant pays for a lot, derived from {@code sell} and the economy rate. */
    private static int sellPrice(ServerPlayer player, int base) {
        if (base < 0) {
            return -1;
        }
        // For example, a base of 6 at a rate of 0.5 gives 3, while a rate of 0.05 rounds 0.3 to 0
        // and the lot is reported as not sellable.
        int price = (int) Math.round(base * Economy.incomeRate(player.level(), Economy.Source.SELLING));
        return price > 0 ? price : -1;
    }

    /** Counts only unmodified stacks, matching what {@link #removeItems} takes. */
    private static int countPlain(ServerPlayer player, Item item) {
        Inventory inventory = player.getInventory();
        int total = 0;
        // Walks every slot the player's inventory container exposes.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item) && stack.getComponentsPatch().isEmpty()) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Callers first confirm with countPlain that enough plain items exist; stacks are shrunk in
     * place from the first slot onward until count reaches zero.
     */
    private static void removeItems(ServerPlayer player, Item item, int count) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize() && count > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item) && stack.getComponentsPatch().isEmpty()) {
                int take = Math.min(count, stack.getCount());
                stack.shrink(take);
                count -= take;
            }
        }
    }

    // ===== player market =====

    private static ListTag listings(WorldGroup group) {
        // CompoundTag.getList returns a new empty list when the key is missing, so callers that
        // change the result put it back under MARKET so the change is stored.
        return group.levelData().custom().getList(MARKET, Tag.TAG_COMPOUND);
    }

    /**
     * id is a listing's stored Id, not its position; only the first listing with that id is
     * handled.
     */
    private static void marketBuy(ServerPlayer player, int id) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null || !group.params().isActive(Parameters.PLAYER_MARKET)) {
            return;
        }
        ListTag listings = listings(group);
        for (int i = 0; i < listings.size(); i++) {
            CompoundTag listing = listings.getCompound(i);
            if (listing.getInt("Id") != id) {
                continue;
            }
            UUID seller = listing.getUUID("Seller");
            // A seller buying their own listing is never charged.
            if (seller.equals(player.getUUID())) {
                // Buying your own listing just takes it back.
                marketCancel(player, id);
                return;
            }
            long price = listing.getLong("Price");
            // The buyer is charged before anything else changes, so a failed payment leaves the
            // listing in place.
            if (!Economy.change(player, -price)) {
                Chat.actionBar(player, Component.translatable("coworld.coins.not_enough",
                        Economy.format(Economy.balance(player))).withStyle(ChatFormatting.RED));
                return;
            }
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), listing.getCompound("Item"));
            // Named before the inventory takes the stack and leaves it empty.
            Component name = stack.getHoverName();
            // The listing is removed and the list is stored before the item is handed over.
            listings.remove(i);
            group.levelData().custom().put(MARKET, listings);
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
            // The seller is credited through the group even when offline; the message and
            // achievement reach them only if they are online.
            Economy.credit(group, seller, price);
            ServerPlayer sellerOnline = player.server.getPlayerList().getPlayer(seller);
            if (sellerOnline != null) {
                Chat.info(sellerOnline, Component.translatable("coworld.market.sold",
                        name, player.getDisplayName(), Economy.format(price)));
                Achievements.grant(sellerOnline, "merchant");
            }
            player.playNotifySound(SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.6F, 1.0F);
            return;
        }
    }

    /**
     * Removes only a listing whose id matches and whose seller is this player; no rule check is
     * made, so withdrawals still work after player_market is turned off.
     */
    private static void marketCancel(ServerPlayer player, int id) {
        WorldGroup group = CoWorldManager.groupOf(player.level());
        if (group == null) {
            return;
        }
        ListTag listings = listings(group);
        for (int i = 0; i < listings.size(); i++) {
            CompoundTag listing = listings.getCompound(i);
            if (listing.getInt("Id") == id && listing.getUUID("Seller").equals(player.getUUID())) {
                ItemStack stack = ItemStack.parseOptional(player.registryAccess(), listing.getCompound("Item"));
                Component name = stack.getHoverName();
                listings.remove(i);
                group.levelData().custom().put(MARKET, listings);
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
                Chat.actionBar(player, Component.translatable("coworld.market.withdrawn", name));
                return;
            }
        }
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both commands open the same screen; open decides which sections are included.
        dispatcher.register(Commands.literal("shop")
                .executes(ctx -> {
                    open(ctx.getSource().getPlayerOrException());
                    return 1;
                }));

        dispatcher.register(Commands.literal("market")
                .executes(ctx -> {
                    open(ctx.getSource().getPlayerOrException());
                    return 1;
                })
                .then(Commands.literal("sell")
                        .then(Commands.argument("price", IntegerArgumentType.integer(1, 1_000_000))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    WorldGroup group = CoWorldManager.groupOf(player.level());
                                    if (group == null || !group.params().isActive(Parameters.PLAYER_MARKET)) {
                                        throw NOT_HERE.create(Parameters.PLAYER_MARKET.displayName());
                                    }
                                    ItemStack hand = player.getMainHandItem();
                                    if (hand.isEmpty()) {
                                        Chat.error(player, Component.translatable("coworld.market.empty_hand"));
                                        return 0;
                                    }
                                    ListTag listings = listings(group);
                                    long mine = listings.stream()
                                            .filter(t -> ((CompoundTag) t).getUUID("Seller").equals(player.getUUID()))
                                            .count();
                                    if (mine >= MAX_LISTINGS) {
                                        Chat.error(player, Component.translatable("coworld.market.too_many", MAX_LISTINGS));
                                        return 0;
                                    }
                                    int price = IntegerArgumentType.getInteger(ctx, "price");
                                    CompoundTag listing = new CompoundTag();
                                    // The counter is raised before use, so the first id is 1;
                                    // removals never lower it, so ids are not reused within a
                                    // group.
                                    int id = group.levelData().custom().getInt("MarketNextId") + 1;
                                    group.levelData().custom().putInt("MarketNextId", id);
                                    listing.putInt("Id", id);
                                    listing.putUUID("Seller", player.getUUID());
                                    listing.putString("SellerName", player.getGameProfile().getName());
                                    // The whole held stack is saved, components included, so a
                                    // buyer gets the exact item.
                                    listing.put("Item", hand.save(player.registryAccess()));
                                    listing.putLong("Price", price);
                                    listings.add(listing);
                                    group.levelData().custom().put(MARKET, listings);

                                    // Name and count are read for the broadcast before the hand is
                                    // cleared.
                                    Component what = hand.getHoverName();
                                    int count = hand.getCount();
                                    // The hand is cleared only after the listing has been stored.
                                    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                                    Chat.broadcast(group, Component.translatable("coworld.market.listed",
                                            player.getDisplayName(), count, what, Economy.format(price)));
                                    return 1;
                                }))));
    }

    // ===== the spawn merchant =====

    public static void tickWorld(WorldGroup group) {
        CoWorldLevel level = group.overworld();
        // Game time in ticks divided by 20 gives seconds, so this runs on every tick of each fifth
        // second: ticks 0–19 and 100–119 pass, while ticks 20–99 return.
        if ((level.getGameTime() / 20) % 5 != 0) {
            return;
        }
        BlockPos spawn = level.getSharedSpawnPos();
        // Looks within 16 blocks of the spawn block for existing merchants.
        List<Entity> merchants = level.getEntities((Entity) null,
                new AABB(spawn).inflate(16.0), e -> e.getPersistentData().getBoolean(MERCHANT_TAG));
        if (!group.params().isActive(Parameters.SPAWN_SHOP)) {
            // With the rule off, every merchant found near spawn is removed.
            merchants.forEach(Entity::discard);
            return;
        }
        // A new merchant is spawned only when none is present and the spawn position is loaded.
        if (!merchants.isEmpty() || !level.isLoaded(spawn)) {
            return;
        }
        Villager merchant = EntityType.VILLAGER.create(level);
        if (merchant == null) {
            return;
        }
        // Placed at the centre of a block two blocks along X from spawn, with yaw 270 and pitch 0.
        merchant.moveTo(spawn.getX() + 2.5, spawn.getY(), spawn.getZ() + 0.5, 270.0F, 0.0F);
        merchant.setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.CARTOGRAPHER, 5));
        merchant.setCustomName(Component.translatable("coworld.shop.merchant")
                .withStyle(ChatFormatting.GOLD));
        merchant.setCustomNameVisible(true);
        // Without AI it stays put; invulnerable, silent and persistent, it is not killed or
        // despawned.
        merchant.setNoAi(true);
        merchant.setInvulnerable(true);
        merchant.setSilent(true);
        merchant.setPersistenceRequired();
        // This flag is what lets onInteract, nearMerchant and the search above find it.
        merchant.getPersistentData().putBoolean(MERCHANT_TAG, true);
        level.addFreshEntity(merchant);
    }
}
