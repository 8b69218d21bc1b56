/*
 * Describes an overlay panel through a composite codec that writes title, icon, colour, lines and
 * timer in component order. HIDDEN is the ready-made value for clearing the panel, and hidden() is
 * the receiving side's test for it.
 */
package com.belrovio.coworld.net;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Game overlay panel. Empty title hides the panel. */
public record GameHudPayload(
        Component title,
        String icon,
        int color,
        List<Component> lines,
        int timer
) implements CustomPacketPayload {

    public static final Type<GameHudPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "game_hud"));

    /**
     * The timer here is -1, which VAR_INT writes as five bytes.
     */
    public static final GameHudPayload HIDDEN = new GameHudPayload(
            Component.empty(), "", 0, List.of(), -1);

    /**
     * Tests the flattened text, not the component structure. A title made only of empty parts, or
     * with styling but no characters, also counts as hidden.
     */
    public boolean hidden() {
        return title.getString().isEmpty();
    }

    /**
     * Lines are capped at 16, and a seventeenth fails on encode and decode. The colour uses a
     * fixed four-byte INT, so an ARGB value with the top bit set stays four bytes where a VarInt
     * would need five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GameHudPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ComponentSerialization.TRUSTED_STREAM_CODEC, GameHudPayload::title,
                    ByteBufCodecs.STRING_UTF8, GameHudPayload::icon,
                    ByteBufCodecs.INT, GameHudPayload::color,
                    ComponentSerialization.TRUSTED_STREAM_CODEC.apply(ByteBufCodecs.list(16)), GameHudPayload::lines,
                    ByteBufCodecs.VAR_INT, GameHudPayload::timer,
                    GameHudPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
