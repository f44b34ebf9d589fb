/*
 * Encodes a StreamStatePacket holding two camera records into a FriendlyByteBuf, decodes it again
 * and expects an equal packet, so the check rests on the packet's equals.
 */
package com.dalnorex.worldcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnorex.worldcameras.data.CameraRecord;
import com.dalnorex.worldcameras.net.StreamStatePacket;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class StreamStatePacketTest {
    @Test
    void encodeThenDecodeGivesTheSamePacket() {
        // The values cover a non-ASCII name, negative coordinates, negative and fractional angles
        // and both flag states, so each kind of field is exercised.
        StreamStatePacket packet = new StreamStatePacket("mc-world", "s3cret", "allowed", "both", true, List.of(
                new CameraRecord("cam-000001", "Tür am Hof", "minecraft:overworld", -5, 70, 12, 90.0F, -15.5F, 80.0F, true),
                new CameraRecord("cam-000002", "Roof", "minecraft:the_end", 300, -60, -7, -180.0F, 45.0F, 30.0F, false)
        ));
        FriendlyByteBuf buf = new FriendlyByteBuf();
        packet.encode(buf);

        assertEquals(packet, StreamStatePacket.decode(buf));
    }
}
