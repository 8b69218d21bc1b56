package com.belrovio.coworld.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A toast the server asks a client to show. The text is sent as translation keys so each client
 * renders it in its own language.
 *
 * @param titleKey  translation key of the headline
 * @param messageKey translation key of the message beneath it
 * @param icon      item id to draw beside the text
 * @param special   whether to show the toast in its special style
 */
public record ToastPayload(String titleKey, String messageKey, String icon, boolean special)
        implements CustomPacketPayload {

    public static final Type<ToastPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("coworld", "toast"));

    /**
     * Field order is the wire order. Both keys and the icon id go through STRING_UTF8, which
     * writes a length prefix and caps each string at 32767 characters.
     */
    public static final StreamCodec<ByteBuf, ToastPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ToastPayload::titleKey,
            ByteBufCodecs.STRING_UTF8, ToastPayload::messageKey,
            ByteBufCodecs.STRING_UTF8, ToastPayload::icon,
            ByteBufCodecs.BOOL, ToastPayload::special,
            ToastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
