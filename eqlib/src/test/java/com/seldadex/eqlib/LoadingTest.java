/*
 * Checks start-up by reading a static block from the test furniture mod and by inspecting an
 * ordinary block entity for an interface that only a mixin can add.
 */
package com.seldadex.eqlib;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.seldadex.eqlib.placement.PlacementOffsetAccess;
import com.seldadex.testfurniture.TestFurnitureMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

/** The loader finds both mods, constructs them, and weaves EQLib's mixins into the game. */
class LoadingTest {
    @Test
    void modsAreConstructedAndBlockEntitiesCarryPlacementOffsets() {
        assertNotNull(TestFurnitureMod.SOFA);
        // BlockEntity is constructed directly, so PlacementOffsetAccess must be present on the
        // base class itself, not only on a furniture subclass.
        assertInstanceOf(PlacementOffsetAccess.class, new BlockEntity(BlockPos.ZERO, Blocks.STONE.defaultBlockState()));
    }
}
