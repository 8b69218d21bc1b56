// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.ComponentSerialization): stream codecs that really write and read components.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ComponentSerialization {
    /**
     * These bytes follow the layout written below, not the game's wire format. Minecraft sends a
     * component as network NBT built from its codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);
    /**
     * Here this is the very same codec as STREAM_CODEC. In Minecraft, the trusted codec reads that
     * NBT without the size limit that the untrusted one applies.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;

    private ComponentSerialization() {
    }

    // Own binary layout: kind, text, arguments, style, siblings.
    private static void write(RegistryFriendlyByteBuf buf, Component component) {
        MutableComponent c = component instanceof MutableComponent m ? m : Component.literal(component.getString());
        buf.writeVarInt(c.kind().ordinal());
        buf.writeUtf(c.text());
        buf.writeVarInt(c.args().length);
        for (Object arg : c.args()) {
            buf.writeBoolean(arg instanceof Component);
            if (arg instanceof Component argument) {
                write(buf, argument);
            } else {
                buf.writeUtf(String.valueOf(arg));
            }
        }
        Style style = c.getStyle();
        buf.writeBoolean(style.getColor() != null);
        if (style.getColor() != null) {
            buf.writeInt(style.getColor().getValue());
        }
        for (Boolean flag : style.flags()) {
            buf.writeByte(flag == null ? 0 : flag ? 1 : 2);
        }
        ClickEvent click = style.getClickEvent();
        buf.writeBoolean(click != null);
        if (click != null) {
            buf.writeVarInt(click.getAction().ordinal());
            buf.writeUtf(click.getValue());
        }
        HoverEvent hover = style.getHoverEvent();
        Component hoverText = hover == null ? null : hover.getValue(HoverEvent.Action.SHOW_TEXT);
        HoverEvent.ItemStackInfo hoverItem = hover == null ? null : hover.getValue(HoverEvent.Action.SHOW_ITEM);
        buf.writeByte(hoverText != null ? 1 : hoverItem != null ? 2 : 0);
        if (hoverText != null) {
            write(buf, hoverText);
        } else if (hoverItem != null) {
            ItemStack.STREAM_CODEC.encode(buf, hoverItem.getItemStack());
        }
        buf.writeVarInt(c.getSiblings().size());
        for (Component sibling : c.getSiblings()) {
            write(buf, sibling);
        }
    }

    private static Component read(RegistryFriendlyByteBuf buf) {
        MutableComponent.Kind kind = MutableComponent.Kind.values()[buf.readVarInt()];
        String text = buf.readUtf();
        Object[] args = new Object[buf.readVarInt()];
        for (int i = 0; i < args.length; i++) {
            args[i] = buf.readBoolean() ? read(buf) : buf.readUtf();
        }
        MutableComponent c = new MutableComponent(kind, text, args);
        TextColor color = buf.readBoolean() ? TextColor.fromRgb(buf.readInt()) : null;
        Boolean[] flags = new Boolean[5];
        for (int i = 0; i < flags.length; i++) {
            byte b = buf.readByte();
            flags[i] = b == 0 ? null : b == 1;
        }
        ClickEvent click = buf.readBoolean() ? new ClickEvent(ClickEvent.Action.values()[buf.readVarInt()], buf.readUtf()) : null;
        byte hoverKind = buf.readByte();
        HoverEvent hover = hoverKind == 1 ? new HoverEvent(HoverEvent.Action.SHOW_TEXT, read(buf))
                : hoverKind == 2 ? new HoverEvent(HoverEvent.Action.SHOW_ITEM, new HoverEvent.ItemStackInfo(ItemStack.STREAM_CODEC.decode(buf)))
                : null;
        c.setStyle(new Style(color, flags[0], flags[1], flags[2], flags[3], flags[4], click, hover));
        int siblings = buf.readVarInt();
        for (int i = 0; i < siblings; i++) {
            c.append(read(buf));
        }
        return c;
    }
}
