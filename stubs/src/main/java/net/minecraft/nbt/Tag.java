// Stand-in for Minecraft's NBT Tag: the type ids the mod asks for; tags are saved with Java serialization by the stand-in.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();
}
