/*
 * Carries a world-menu action and the world id it targets. The action is encoded as its ordinal
 * through an id mapper, followed by the id as a UTF-8 string.
 */
package com.belrovio.coworld.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Actions sent from the world menu.
 */
public record MenuActionPayload(Action action, String worldId) implements CustomPacketPayload {

    /**
     * Sent by ordinal, so the position of each constant is part of the wire format.
     */
    public enum Action { LIST, JOIN, SETTINGS, DELETE, PROGRESS, ACCESS }

    public static final Type<MenuActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "menu_action"));

    /**
     * idMapper indexes Action.values() directly with the decoded number. With six constants, an
     * incoming 6 or higher throws ArrayIndexOutOfBoundsException while decoding. Reordering
     * constants remaps ids that are already in use.
     */
    public static final StreamCodec<ByteBuf, MenuActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.idMapper(i -> Action.values()[i], Enum::ordinal), MenuActionPayload::action,
                    ByteBufCodecs.STRING_UTF8, MenuActionPayload::worldId,
                    MenuActionPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
