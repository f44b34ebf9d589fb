// Stand-in for Minecraft's EditBox: a text field that takes typed characters and backspace while editable.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.editable) {
            return false;
        }
        // Appends at the end with no length limit, unlike Minecraft's EditBox, which inserts at
        // the cursor and stops at its maximum, 32 characters unless set.
        this.value += codePoint;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 259 is GLFW's backspace key.
        if (!this.editable || keyCode != 259 || this.value.isEmpty()) {
            return false;
        }
        this.value = this.value.substring(0, this.value.length() - 1);
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(Minecraft.getInstance().font, this.value, this.x, this.y, 0xE0E0E0, true);
    }
}
