package com.belrovio.coworld.net;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Trading-screen payloads: the screen's data and the player's request. */
public final class TradePayloads {

    private TradePayloads() {
    }

    /** One row of a shop: the item, its buy and sell prices, and how many you own. */
    public record ShopEntry(ItemStack stack, int buy, int sell, int owned) {
        /**
         * Prices and owned count are VAR_INTs. Values from 0 to 127 take one byte, and negative
         * values always take five.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopEntry> STREAM_CODEC =
                StreamCodec.composite(
                        ItemStack.STREAM_CODEC, ShopEntry::stack,
                        ByteBufCodecs.VAR_INT, ShopEntry::buy,
                        ByteBufCodecs.VAR_INT, ShopEntry::sell,
                        ByteBufCodecs.VAR_INT, ShopEntry::owned,
                        ShopEntry::new);
    }

    /** A market listing as rendered; {@code mine} marks your own listings. */
    public record MarketEntry(int id, ItemStack stack, long price, String seller, boolean mine) {
        /**
         * price is a VAR_LONG, so a listing can exceed the int range used by shop prices.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketEntry> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, MarketEntry::id,
                        ItemStack.STREAM_CODEC, MarketEntry::stack,
                        ByteBufCodecs.VAR_LONG, MarketEntry::price,
                        ByteBufCodecs.STRING_UTF8, MarketEntry::seller,
                        ByteBufCodecs.BOOL, MarketEntry::mine,
                        MarketEntry::new);
    }

    /**
     * Everything the trading screen needs.
     *
     * @param shop    whether to draw the shop column
     * @param market  whether to draw the market column
     * @param balance your balance
     */
    public record Data(boolean shop, List<ShopEntry> shopEntries,
                       boolean market, List<MarketEntry> marketEntries,
                       long balance) implements CustomPacketPayload {
        public static final Type<Data> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "trade_data"));

        /**
         * Both entry lists are always written, even when their shop or market flag is false, so an
         * unused column still needs a list, empty if there is nothing to show. Order is shop flag,
         * shop entries, market flag, market entries, balance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Data> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Data::shop,
                ShopEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), Data::shopEntries,
                ByteBufCodecs.BOOL, Data::market,
                MarketEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), Data::marketEntries,
                ByteBufCodecs.VAR_LONG, Data::balance,
                Data::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Encoded by ordinal through the idMapper in Action, so the constant order is the wire format.
     */
    public enum Kind {
        /** {@code index} into the shop entries, {@code lots} = packs. */
        BUY,
        /** {@code index} into the shop entries, {@code lots} = packs. */
        SELL,
        /** {@code index} into the market entries, {@code lots} = lots bought. */
        MARKET_BUY,
        /** {@code index} is the listing id; {@code lots} unused. */
        MARKET_CANCEL
    }

    /** A trading-screen request. */
    public record Action(Kind kind, int index, int lots) implements CustomPacketPayload {
        public static final Type<Action> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "trade_action"));

        /**
         * An ordinal outside Kind's range makes Kind.values()[ordinal] throw, which fails the
         * decode. index and lots are VAR_INTs, so a negative value still travels, in 5 bytes.
         */
        public static final StreamCodec<ByteBuf, Action> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.idMapper(ordinal -> Kind.values()[ordinal], Kind::ordinal),
                Action::kind, ByteBufCodecs.VAR_INT, Action::index, ByteBufCodecs.VAR_INT, Action::lots,
                Action::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
