// Stand-in for Blaze3D's NativeImage: pixels in memory, packed ABGR as the game's are.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPixelRGBA(int x, int y) {
        return this.pixels[x + y * this.width];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        this.pixels[x + y * this.width] = abgr;
    }

    /**
     * Does nothing in this stub, unlike Blaze3D's NativeImage, which frees its native pixel
     * memory.
     */
    @Override
    public void close() {
    }
}
