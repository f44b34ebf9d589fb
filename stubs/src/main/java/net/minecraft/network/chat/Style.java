// Stand-in for Minecraft's chat Style: a colour and a click event.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final ChatFormatting color;
    private final ClickEvent clickEvent;

    private Style(ChatFormatting color, ClickEvent clickEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, this.clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(this.color, clickEvent);
    }

    /**
     * Gives the ChatFormatting itself; the game's getColor returns a TextColor.
     */
    public ChatFormatting getColor() {
        return this.color;
    }

    public ClickEvent getClickEvent() {
        return this.clickEvent;
    }
}
