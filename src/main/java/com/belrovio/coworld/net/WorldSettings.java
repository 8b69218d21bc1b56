/*
 * Carries one world's full editable settings between the server and the menu, for both creation
 * and editing. The codec writes the fields in declaration order and the decoder reads them back in
 * the same order, so a new field must go in the same position in both lambdas. Two shorter
 * constructors default the link data, and then also kit and bans, to empty. The with-methods copy
 * every field but one.
 */
package com.belrovio.coworld.net;

import com.belrovio.coworld.param.ParamValues;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * A complete, single-world view of the settings to edit from the menu: common to
 * creation (client -&gt; server) and the refresh of an existing one.
 */
public record WorldSettings(String id, String displayName,
                            String generator, long seed,
                            int gameType, int difficulty,
                            ParamValues params,
                            String mode, CompoundTag modeOptions,
                            List<ItemStack> kit,
                            List<ItemStack> banned,
                            String inventoryLink,
                            List<String> linkable) {
    /**
     * difficulty -1 means no own difficulty. inventoryLink "" means no link. linkable holds
     * alternating id and display name entries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldSettings> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                buf.writeUtf(s.id);
                buf.writeUtf(s.displayName);
                buf.writeUtf(s.generator);
                buf.writeLong(s.seed);
                buf.writeVarInt(s.gameType);
                buf.writeVarInt(s.difficulty);
                ParamValues.STREAM_CODEC.encode(buf, s.params);
                buf.writeUtf(s.mode);
                buf.writeNbt(s.modeOptions);
                ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, s.kit);
                ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, s.banned);
                buf.writeUtf(s.inventoryLink);
                buf.writeCollection(s.linkable, FriendlyByteBuf::writeUtf);
            },
            buf -> new WorldSettings(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readLong(),
                    buf.readVarInt(), buf.readVarInt(), ParamValues.STREAM_CODEC.decode(buf),
                    buf.readUtf(), buf.readNbt(), ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf), buf.readUtf(),
                    buf.readList(FriendlyByteBuf::readUtf)));

    /** Settings without a shared inventory. */
    public WorldSettings(String id, String displayName, String generator, long seed,
                         int gameType, int difficulty, ParamValues params,
                         String mode, CompoundTag modeOptions,
                         List<ItemStack> kit, List<ItemStack> banned) {
        // Defaults to no inventory link and an empty linkable list.
        this(id, displayName, generator, seed, gameType, difficulty, params, mode, modeOptions, kit, banned, "", List.of());
    }

    /** Settings without a kit and without bans. */
    public WorldSettings(String id, String displayName, String generator, long seed,
                         int gameType, int difficulty, ParamValues params,
                         String mode, CompoundTag modeOptions) {
        // Also defaults the kit and the banned list to empty lists.
        this(id, displayName, generator, seed, gameType, difficulty, params, mode, modeOptions, List.of(), List.of());
    }

    /**
     * Same settings with the parameters replaced; every other field is carried over as is.
     */
    public WorldSettings withParams(ParamValues newParams) {
        return new WorldSettings(id, displayName, generator, seed, gameType, difficulty, newParams,
                mode, modeOptions, kit, banned, inventoryLink, linkable);
    }

    /**
     * Same settings with only the inventory link replaced; an empty string means no link.
     */
    public WorldSettings withInventoryLink(String link) {
        return new WorldSettings(id, displayName, generator, seed, gameType, difficulty, params,
                mode, modeOptions, kit, banned, link, linkable);
    }
}
