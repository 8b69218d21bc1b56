/*
 * Groups the forge minigame's packet records in one holder that is never instantiated. Each record
 * has its own type id under the coworld namespace and its own codec. Recipe is the only record
 * that is not a payload; it travels inside Open's list. Composite codecs take fields in
 * record-component order, so adding or reordering a component means updating its codec to match.
 */
package com.belrovio.coworld.net;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Forge minigame packets.
 */
public final class ForgePayloads {
    private ForgePayloads() {}

    /**
     * Materials are capped at 9 by list(9). Encoding or decoding a tenth entry fails instead of
     * truncating. Item stacks need the registry-aware buffer, which is why this codec and Open's
     * use RegistryFriendlyByteBuf.
     */
    public record Recipe(ResourceLocation id, ItemStack result, List<ItemStack> materials, boolean affordable) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Recipe> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, Recipe::id,
                ItemStack.STREAM_CODEC, Recipe::result,
                ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list(9)), Recipe::materials,
                ByteBufCodecs.BOOL, Recipe::affordable,
                Recipe::new
        );
    }

    public record Open(BlockPos pos, List<Recipe> recipes) implements CustomPacketPayload {
        public static final Type<Open> TYPE = new Type<>(ForgePayloads.id("forge_open"));
        /**
         * A single Open holds at most 512 recipes. Each one carries full item stacks, so large
         * recipe sets make this packet grow quickly.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Open::pos, Recipe.STREAM_CODEC.apply(ByteBufCodecs.list(512)), Open::recipes, Open::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Start(int session, ItemStack item, long seed) implements CustomPacketPayload {
        public static final Type<Start> TYPE = new Type<>(ForgePayloads.id("forge_start"));
        /**
         * The session is a VarInt and the seed a VarLong. Both stay compact when small but grow to
         * five and ten bytes respectively when negative.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Start> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Start::session, ItemStack.STREAM_CODEC, Start::item,
                ByteBufCodecs.VAR_LONG, Start::seed, Start::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Result(ItemStack item, int tier, int skill) implements CustomPacketPayload {
        public static final Type<Result> TYPE = new Type<>(ForgePayloads.id("forge_result"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Result> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, Result::item, ByteBufCodecs.VAR_INT, Result::tier,
                ByteBufCodecs.VAR_INT, Result::skill, Result::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Contains no item stacks, so its codec works on a plain FriendlyByteBuf rather than the
     * registry-aware buffer.
     */
    public record Action(Kind kind, ResourceLocation recipe, int session,
                         int heat, int hammer, int quench) implements CustomPacketPayload {
        /**
         * writeEnum stores the ordinal, so reordering Kind changes what existing values decode to.
         */
        public enum Kind { START, FINISH, CLOSE }
        public static final Type<Action> TYPE = new Type<>(ForgePayloads.id("forge_action"));
        /**
         * Written by hand: kind, recipe, session, heat, hammer, quench. The reader relies on
         * Java's left-to-right argument evaluation to read them back in that order.
         */
        public static final StreamCodec<FriendlyByteBuf, Action> STREAM_CODEC = StreamCodec.of(
                (b, p) -> { b.writeEnum(p.kind); b.writeResourceLocation(p.recipe);
                    b.writeVarInt(p.session); b.writeVarInt(p.heat); b.writeVarInt(p.hammer); b.writeVarInt(p.quench); },
                b -> new Action(b.readEnum(Kind.class), b.readResourceLocation(),
                        b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record DoubleJump() implements CustomPacketPayload {
        public static final Type<DoubleJump> TYPE = new Type<>(ForgePayloads.id("double_jump"));
        /**
         * The unit codec writes no bytes, and decoding always returns this single instance.
         * Encoding only accepts a value equal to it, and every DoubleJump is.
         */
        public static final StreamCodec<FriendlyByteBuf, DoubleJump> STREAM_CODEC = StreamCodec.unit(new DoubleJump());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Builds every forge type id in the coworld namespace, e.g. "forge_open" becomes
     * coworld:forge_open.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("coworld", path);
    }
}
