// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.RemoteChatSession): a player's chat session id.
package net.minecraft.network.chat;

public record RemoteChatSession(java.util.UUID sessionId) {
    public Data asData() {
        return new Data(sessionId);
    }

    public record Data(java.util.UUID sessionId) {
    }
}
