// Stand-in for Minecraft's GameRenderer: a plain renderer that paints the view's values instead of the world.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return this.mainCamera;
    }

    /**
     * Fills the target bound for writing with a colour of the main camera's view (red from its
     * yaw over 0..360, green from its pitch over -90..90, blue twice the fov option) and writes its
     * position and angles on it, so a frame shows which view it came from.
     */
    public void renderLevel(float partialTick, long finishTimeNano, PoseStack poseStack) {
        RenderTarget target = RenderTarget.getWriteTarget();
        float yaw = this.mainCamera.getYRot();
        float pitch = Math.max(-90.0F, Math.min(90.0F, this.mainCamera.getXRot()));
        int fov = this.minecraft.options.fov().get();
        Graphics2D graphics = target.image().createGraphics();
        graphics.setColor(new Color(Math.round((yaw % 360.0F + 360.0F) % 360.0F * 255.0F / 360.0F), Math.round((pitch + 90.0F) * 255.0F / 180.0F), Math.min(255, fov * 2)));
        graphics.fillRect(0, 0, target.width, target.height);
        graphics.setColor(Color.WHITE);
        graphics.drawString(String.format("x=%.1f y=%.1f z=%.1f", this.mainCamera.getX(), this.mainCamera.getY(), this.mainCamera.getZ()), 8, target.height - 24);
        graphics.drawString("yaw=" + yaw + " pitch=" + pitch + " fov=" + fov, 8, target.height - 8);
        graphics.dispose();
    }
}
