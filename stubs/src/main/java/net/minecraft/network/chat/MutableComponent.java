// Stand-in for Minecraft's MutableComponent: a text component whose style can be changed.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Every format becomes the colour; the game sets bold, italic and such as flags.
        this.style = this.style.withColor(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> operator) {
        this.style = operator.apply(this.style);
        return this;
    }

    @Override
    public String getString() {
        return this.text;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
