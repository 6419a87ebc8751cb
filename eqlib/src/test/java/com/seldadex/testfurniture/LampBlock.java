/*
 * A small lamp of the tests' furniture mod: it can be placed precisely, and its block entity keeps
 * whether it is lit, which the registered interaction toggles.
 */
package com.seldadex.testfurniture;

import com.seldadex.eqlib.block.FurnitureFootprint;
import com.seldadex.eqlib.placement.PrecisePlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LampBlock extends Block implements EntityBlock {
    /**
     * A centred column 0.25 wide (0.375 to 0.625 on x and z) and 0.5 high, returned only while
     * PrecisePlacement reports planning.
     */
    public static final VoxelShape SHAPE = Shapes.box(0.375, 0, 0.375, 0.625, 0.5, 0.625);

    public LampBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** The lamp's own slice of its shape, moved by its placement offset. */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outside planning the shape comes from the level and position, so two lamps with the same
        // state can have different shapes; localShape at BlockPos.ZERO keeps only the part that
        // falls in this cell.
        return PrecisePlacement.isPlanning() ? SHAPE
                : FurnitureFootprint.localShape(PrecisePlacement.fullShape(state, level, pos, false), BlockPos.ZERO);
    }

    /**
     * Each lamp gets its own Entity, which is where the lit flag lives.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new Entity(pos, state); }

    public static class Entity extends BlockEntity {
        /**
         * Starts false for a new lamp; the field is public so tests can read it straight from the
         * block entity.
         */
        public boolean lit;

        public Entity(BlockPos pos, BlockState state) { super(pos, state); }

        /**
         * Package-private and called from the interaction that TestFurnitureMod registers.
         * setChanged marks the entity as modified so that the flipped value is saved.
         */
        void toggle() {
            lit = !lit;
            setChanged();
        }

        @Override protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // A missing key reads as false, the same as a lamp that was never lit.
            lit = input.getBooleanOr("lit", false);
        }

        @Override protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // The key matches the one loadAdditional reads, so the flag survives an unload and a
            // reload.
            output.putBoolean("lit", lit);
        }
    }
}
