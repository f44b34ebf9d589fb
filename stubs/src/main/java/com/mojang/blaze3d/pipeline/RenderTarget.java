// Stand-in for Blaze3D's RenderTarget: a framebuffer held as an image; the one bound for writing is what the renderer paints.
package com.mojang.blaze3d.pipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public abstract class RenderTarget {
    private static RenderTarget writeTarget;

    public int width;
    public int height;
    private BufferedImage image;
    private Color clearColor = Color.BLACK;

    protected RenderTarget(int width, int height) {
        this.resize(width, height, false);
    }

    /**
     * Host: the target the renderer paints into.
     */
    public static RenderTarget getWriteTarget() {
        return writeTarget;
    }

    /**
     * Host: the target's pixels.
     */
    public BufferedImage image() {
        return this.image;
    }

    public void resize(int width, int height, boolean onOsx) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * setViewport is ignored here; the game's bindWrite also sets the viewport.
     */
    public void bindWrite(boolean setViewport) {
        writeTarget = this;
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        this.clearColor = new Color(red, green, blue, alpha);
    }

    public void clear(boolean onOsx) {
        Graphics2D graphics = this.image.createGraphics();
        graphics.setColor(this.clearColor);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.dispose();
    }
}
