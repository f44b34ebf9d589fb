// Stand-in for Minecraft's GuiGraphics: keeps the text drawn in a frame, in order, so a run can read what a screen shows.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();

    /**
     * Host: the text drawn so far.
     */
    public List<String> texts() {
        return this.texts;
    }

    /**
     * Void, ignoring x, y and colour; the game's returns an int.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        this.texts.add(text);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        this.drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        this.drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        this.drawString(font, text.getString(), x, y, color, true);
    }
}
