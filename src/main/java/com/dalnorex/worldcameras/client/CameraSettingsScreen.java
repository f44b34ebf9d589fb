/*
 * Client screen for editing one camera at a time and the world's streaming options, using the
 * camera list from the shared client stream state. An index selects the current camera, and
 * loading copies its record into the name box, three angle sliders and the enabled toggle. Save
 * sends those widget values to the server in a camera-settings packet, while the streaming, POV
 * and visibility buttons each send a world-settings packet as soon as their value changes.
 * Rendering re-checks the list every frame: it locks navigation while the list is empty and
 * reloads the widgets once cameras appear or the index falls out of range.
 */
package com.dalnorex.worldcameras.client;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.data.StreamPovMode;
import com.dalnorex.worldcameras.data.VisibilityMode;
import com.dalnorex.worldcameras.net.ClientCameraSettingsPacket;
import com.dalnorex.worldcameras.net.ClientWorldSettingsPacket;
import com.dalnorex.worldcameras.net.ModNetworking;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.PacketDistributor;

public class CameraSettingsScreen extends Screen {
    /**
     * Position in the client camera list, kept in range by the wraparound in moveCamera and by the
     * reset to zero in selectedCamera.
     */
    private int cameraIndex;
    private EditBox nameBox;
    private AngleSlider yawSlider;
    private AngleSlider pitchSlider;
    private AngleSlider fovSlider;
    private CycleButton<Boolean> enabledButton;
    private CycleButton<StreamPovMode> povButton;
    private CycleButton<VisibilityMode> visibilityButton;
    private CycleButton<Boolean> streamingButton;
    private Button previousButton;
    private Button nextButton;
    /**
     * Feedback line drawn under the camera's coordinates; replaced on each load and after each
     * save.
     */
    private Component status = Component.empty();

    public CameraSettingsScreen() {
        super(Component.literal("Camera Settings"));
    }

    @Override
    protected void init() {
        // Widgets sit in a 300-pixel column centred on the screen; render recomputes the same left
        // and top to place its text beside them.
        final int left = this.width / 2 - 150;
        final int top = 36;

        this.nameBox = new EditBox(this.font, left, top + 34, 300, 20, Component.literal("Camera Name"));
        this.addRenderableWidget(nameBox);

        // Each slider keeps a 0-to-1 position and maps it onto its range, so yaw spans 360
        // degrees, pitch 180 and FOV 80.
        this.yawSlider = this.addRenderableWidget(new AngleSlider(left, top + 64, 300, 20, "Yaw", -180.0F, 180.0F));
        this.pitchSlider = this.addRenderableWidget(new AngleSlider(left, top + 92, 300, 20, "Pitch", -90.0F, 90.0F));
        this.fovSlider = this.addRenderableWidget(new AngleSlider(left, top + 120, 300, 20, "FOV", 30.0F, 110.0F));

        this.enabledButton = this.addRenderableWidget(CycleButton.booleanBuilder(Component.literal("Enabled"), Component.literal("Disabled"))
                .create(left, top + 148, 145, 20, Component.literal("Camera Active")));
        this.addRenderableWidget(Button.builder(Component.literal("Save Camera"), button -> this.saveCamera())
                .bounds(left + 155, top + 148, 145, 20).build());

        this.previousButton = this.addRenderableWidget(Button.builder(Component.literal("< Camera"), button -> this.moveCamera(-1))
                .bounds(left, top + 6, 145, 20).build());
        this.nextButton = this.addRenderableWidget(Button.builder(Component.literal("Camera >"), button -> this.moveCamera(1))
                .bounds(left + 155, top + 6, 145, 20).build());

        // World-level buttons start from the last state received from the server, and their change
        // callbacks send every new value at once instead of waiting for Save.
        this.streamingButton = this.addRenderableWidget(CycleButton.booleanBuilder(Component.literal("Streaming On"), Component.literal("Streaming Off"))
                .withInitialValue(ClientStreamState.streamingEnabled())
                .create(left, top + 190, 145, 20, Component.literal("Streaming"), (button, value) -> this.saveWorld()));
        this.povButton = this.addRenderableWidget(CycleButton.builder((StreamPovMode value) -> Component.literal("POV: " + value.id()))
                .withValues(StreamPovMode.CAMERA, StreamPovMode.PLAYER, StreamPovMode.BOTH)
                .withInitialValue(ClientStreamState.povMode())
                .create(left + 155, top + 190, 145, 20, Component.literal("POV Mode"), (button, value) -> this.saveWorld()));
        this.visibilityButton = this.addRenderableWidget(CycleButton.builder((VisibilityMode value) -> Component.literal("Visibility: " + value.id()))
                .withValues(VisibilityMode.PRIVATE, VisibilityMode.ALLOWED, VisibilityMode.PUBLIC)
                .withInitialValue(VisibilityMode.byId(ClientStreamState.visibility()))
                .create(left, top + 218, 300, 20, Component.literal("Visibility"), (button, value) -> this.saveWorld()));

        this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> this.onClose())
                .bounds(left, top + 258, 300, 20).build());

        // Runs only after every widget exists, because loading writes into the name box, sliders,
        // toggle and navigation buttons.
        this.loadSelectedCamera();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        final int left = this.width / 2 - 150;
        final int top = 36;
        graphics.drawCenteredString(this.font, this.title, this.width / 2, top - 20, 0xFFFFFF);

        CameraRecord camera = this.selectedCamera();
        if (camera == null) {
            graphics.drawCenteredString(this.font, "No cameras registered in this world.", this.width / 2, this.height / 2, 0xFF7777);
            // With no cameras, navigation and name editing are switched off; the later branch
            // treats the inactive next button as the sign that the widgets must be reloaded.
            this.previousButton.active = false;
            this.nextButton.active = false;
            if (this.nameBox != null) {
                this.nameBox.setEditable(false);
            }
            return;
        }
        // Cameras that arrive after the list was empty are loaded into the widgets, which also
        // unlocks navigation and the name box.
        if (!this.nextButton.active) {
            this.loadSelectedCamera();
        }

        graphics.drawString(this.font, "Selected: " + camera.name() + " [" + camera.cameraId() + "]", left, top - 2, 0xE0D8B8, false);
        graphics.drawString(this.font, camera.dimension() + " @ " + camera.x() + ", " + camera.y() + ", " + camera.z(), left, top + 282, 0xB8B090, false);
        graphics.drawString(this.font, this.status, left, top + 296, ChatFormatting.YELLOW.getColor(), false);
    }

    private void moveCamera(int delta) {
        List<CameraRecord> cameras = ClientStreamState.cameras();
        if (cameras.isEmpty()) {
            return;
        }
        // floorMod wraps in both directions: with three cameras, index 0 moved by -1 becomes 2,
        // and index 2 moved by +1 becomes 0.
        this.cameraIndex = Math.floorMod(this.cameraIndex + delta, cameras.size());
        this.loadSelectedCamera();
    }

    private void loadSelectedCamera() {
        CameraRecord camera = this.selectedCamera();
        if (camera == null) {
            return;
        }
        // Re-enabled here since render may have locked the box and navigation while the list was
        // empty.
        this.nameBox.setEditable(true);
        this.previousButton.active = true;
        this.nextButton.active = true;
        this.nameBox.setValue(camera.name());
        // Each slider clamps the record's value into its own range before showing it.
        this.yawSlider.setActualValue(camera.yaw());
        this.pitchSlider.setActualValue(camera.pitch());
        this.fovSlider.setActualValue(camera.fov());
        this.enabledButton.setValue(camera.enabled());
        this.status = Component.literal("Changes send to the server immediately when you press Save.");
    }

    private void saveCamera() {
        CameraRecord camera = this.selectedCamera();
        if (camera == null) {
            return;
        }
        // Sends what the widgets currently show, together with the selected camera's id; the local
        // camera list is not modified by this call.
        ModNetworking.CHANNEL.send(new ClientCameraSettingsPacket(
                camera.cameraId(),
                this.nameBox.getValue(),
                this.yawSlider.actualValue(),
                this.pitchSlider.actualValue(),
                this.fovSlider.actualValue(),
                this.enabledButton.getValue()
        ), PacketDistributor.SERVER.noArg());
        this.status = Component.literal("Saved camera settings.");
    }

    private void saveWorld() {
        // Sends all three world options together, whichever button changed, using the enum ids.
        ModNetworking.CHANNEL.send(new ClientWorldSettingsPacket(
                this.streamingButton.getValue(),
                this.povButton.getValue().id(),
                this.visibilityButton.getValue().id()
        ), PacketDistributor.SERVER.noArg());
        this.status = Component.literal("Saved world settings.");
    }

    private CameraRecord selectedCamera() {
        List<CameraRecord> cameras = ClientStreamState.cameras();
        if (cameras.isEmpty()) {
            return null;
        }
        // The camera list can shrink when a new state packet arrives, so an index now out of range
        // falls back to the first camera, whose values are loaded into the widgets.
        if (this.cameraIndex >= cameras.size()) {
            this.cameraIndex = 0;
            this.loadSelectedCamera();
        }
        return cameras.get(this.cameraIndex);
    }

    private static final class AngleSlider extends AbstractSliderButton {
        private final String label;
        private final float min;
        private final float max;

        private AngleSlider(int x, int y, int width, int height, String label, float min, float max) {
            super(x, y, width, height, Component.empty(), 0.0D);
            this.label = label;
            this.min = min;
            this.max = max;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The label shows the mapped value rounded to a whole number, for example "Pitch: 45".
            this.setMessage(Component.literal(this.label + ": " + Math.round(this.actualValue())));
        }

        /**
         * Dragging updates nothing else; the position is read through actualValue only when the
         * camera is saved.
         */
        @Override
        protected void applyValue() {
        }

        private float actualValue() {
            // Linear map from position to range: on the yaw slider, position 0.5 gives -180 + 360
            // × 0.5 = 0.
            return (float) (this.min + (this.max - this.min) * this.value);
        }

        private void setActualValue(float actual) {
            // Inverse of actualValue after clamping: pitch 45 gives (45 + 90) / 180 = 0.75, while
            // yaw 200 clamps to 180 and gives 1.0.
            float clamped = Math.max(this.min, Math.min(this.max, actual));
            this.value = (clamped - this.min) / (this.max - this.min);
            this.updateMessage();
        }
    }
}
