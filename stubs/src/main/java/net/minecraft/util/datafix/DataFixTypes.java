// Stand-in for Minecraft's DataFixTypes: the stand-in upgrades no saved data, so no type is listed.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
