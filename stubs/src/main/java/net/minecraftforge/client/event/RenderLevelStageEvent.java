// Stand-in for Forge's RenderLevelStageEvent: posted by the client after it renders the level of a frame.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final float partialTick;

    public RenderLevelStageEvent(Stage stage, float partialTick) {
        this.stage = stage;
        this.partialTick = partialTick;
    }

    public Stage getStage() {
        return this.stage;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    public enum Stage {
        AFTER_LEVEL
    }
}
