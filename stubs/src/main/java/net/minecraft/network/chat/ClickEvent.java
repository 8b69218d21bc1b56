// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.ClickEvent): what clicking a piece of chat does.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    public enum Action {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
    }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickEvent other && other.action == action && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }
}
