// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.handling.IPayloadContext): what a payload handler gets; the host implements it.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server, the local player on the client. */
    Player player();

    /** Runs the task on the main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
