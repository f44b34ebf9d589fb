// Stand-in for Minecraft's Camera: the position and angles the level is rendered from.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Camera {
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    /**
     * Takes the entity's eye position and rotation.
     */
    public void setup(Level level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        // This stub ignores partialTick, detached and the level, unlike Minecraft, which
        // interpolates the position and pulls a detached camera back.
        this.setPosition(entity.getX(), entity.getY() + entity.getEyeHeight(), entity.getZ());
        this.setAnglesInternal(entity.getYRot(), entity.getXRot());
    }

    protected void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setAnglesInternal(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public float getYRot() {
        return this.yRot;
    }

    public float getXRot() {
        return this.xRot;
    }
}
