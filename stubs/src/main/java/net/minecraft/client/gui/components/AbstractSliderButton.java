// Stand-in for Minecraft's AbstractSliderButton: a click sets its 0..1 value from the position across it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /**
     * Only a click sets the value in this stub; Minecraft's slider also follows a drag.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        double old = this.value;
        this.value = Math.max(0.0D, Math.min(1.0D, (mouseX - (this.x + 4)) / (this.width - 8)));
        if (old != this.value) {
            this.applyValue();
        }
        this.updateMessage();
    }
}
