// Stand-in for Minecraft's ServerLevel: a dimension of the server with its data storage; clients in it see its block changes.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public DimensionDataStorage getDataStorage() {
        return this.dataStorage;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        // Clients get the change whatever the flags and even when nothing changed; the game sends
        // it only with the update-clients flag, 2, set.
        for (ServerPlayer player : this.server.getPlayerList().getPlayers()) {
            Minecraft client = player.getClient();
            if (client != null) {
                client.execute(() -> {
                    if (client.level != null && client.level.dimension().equals(this.dimension())) {
                        client.level.setBlock(pos, state, flags);
                    }
                });
            }
        }
        return changed;
    }
}
