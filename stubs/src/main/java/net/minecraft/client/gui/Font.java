// Stand-in for Minecraft's Font: the stand-in keeps drawn text as text, so a font holds nothing.
package net.minecraft.client.gui;

public class Font {
}
