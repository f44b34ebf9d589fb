// Stand-in for Minecraft's FriendlyByteBuf: a growing byte buffer read back in the order it was written.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf writeByte(int value) {
        if (this.writerIndex == this.bytes.length) {
            this.bytes = Arrays.copyOf(this.bytes, this.bytes.length * 2);
        }
        this.bytes[this.writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (this.readerIndex >= this.writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer at " + this.readerIndex);
        }
        return this.bytes[this.readerIndex++];
    }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            this.writeByte(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | this.readByte() & 0xFF;
        }
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            this.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return this.writeByte(value);
    }

    /**
     * Unlike the game, which throws past five bytes, this reads a VarInt of any length.
     */
    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte part;
        do {
            part = this.readByte();
            value |= (part & 0x7F) << shift;
            shift += 7;
        } while ((part & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeFloat(float value) {
        return this.writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(this.readInt());
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return this.writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return this.readByte() != 0;
    }

    public FriendlyByteBuf writeUtf(String value) {
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        this.writeVarInt(utf.length);
        for (byte part : utf) {
            this.writeByte(part);
        }
        return this;
    }

    /**
     * The game rejects strings over 32767 characters; no maximum is checked here when reading or
     * writing.
     */
    public String readUtf() {
        int length = this.readVarInt();
        if (length < 0 || this.readerIndex + length > this.writerIndex) {
            throw new IndexOutOfBoundsException("String of " + length + " bytes runs past the end of the buffer");
        }
        String value = new String(this.bytes, this.readerIndex, length, StandardCharsets.UTF_8);
        this.readerIndex += length;
        return value;
    }

    /**
     * The game packs this into one 8-byte long; here it takes 12 bytes.
     */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return this.writeInt(pos.getX()).writeInt(pos.getY()).writeInt(pos.getZ());
    }

    public BlockPos readBlockPos() {
        return new BlockPos(this.readInt(), this.readInt(), this.readInt());
    }
}
