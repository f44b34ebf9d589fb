/*
 * A horizontally facing block that carries a camera block entity and mirrors it into the world's
 * camera data. On the server, placement fills the entity from the placer and its facing, copies it
 * into the world data and broadcasts the new world state. Replacing it with a different block
 * drops the record at its dimension and coordinates and broadcasts again. Right-clicking sends the
 * player the entity's description, on the server only.
 */
package com.dalnorex.worldcameras.world;

import com.dalnorex.worldcameras.data.CameraWorldData;
import com.dalnorex.worldcameras.registry.ModBlockEntities;
import com.dalnorex.worldcameras.server.ServerCameraManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A placed camera: faces the player who placed it and keeps its record in the world data while it
 * stands.
 */
public class CameraBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public CameraBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the placer: a player looking north gets FACING south.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is resolved through the registry at call time, so it must already
        // be registered when a camera is placed or loaded.
        return ModBlockEntities.CAMERA.get().create(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The client copy of the world is skipped; only the server owns the world data, and a
        // missing or foreign block entity leaves everything untouched.
        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof CameraBlockEntity camera) {
            // The entity must take the placer's values before syncToWorldData copies it, or the
            // record would hold unset fields.
            camera.initializeFromPlacement(placer, state.getValue(FACING));
            camera.syncToWorldData(serverLevel);
            // Broadcast goes last so clients receive the state that already includes the new
            // camera.
            ServerCameraManager.syncWorldState(CameraWorldData.get(serverLevel.getServer()));
        }
    }

    /**
     * Only a change to another block drops the record; a new facing on the same block keeps it.
     */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Records are keyed by dimension id plus x, y, z, so the lookup has to use the same
        // dimension string the record was saved with.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            CameraWorldData data = CameraWorldData.get(serverLevel.getServer());
            data.removeCameraAt(level.dimension().location().toString(), pos.getX(), pos.getY(), pos.getZ());
            ServerCameraManager.syncWorldState(data);
        }
        // super still runs for every removal, which is what lets the base block clear its block
        // entity.
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server copy sends the chat description, so the player sees it once, not once
        // per side.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CameraBlockEntity camera) {
            player.sendSystemMessage(camera.describe());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
