// Stand-in for Minecraft's chat ClickEvent: what clicking a chat message does.
package net.minecraft.network.chat;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return this.action;
    }

    public String getValue() {
        return this.value;
    }

    public enum Action {
        COPY_TO_CLIPBOARD
    }
}
