package com.belrovio.coworld.mixin;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The packet's entries list is final; this lets it be replaced. */
@Mixin(ClientboundPlayerInfoUpdatePacket.class)
public interface PlayerInfoPacketAccessor {
    @Accessor("entries") @Mutable
    void coworld$setEntries(List<ClientboundPlayerInfoUpdatePacket.Entry> entries);
}
