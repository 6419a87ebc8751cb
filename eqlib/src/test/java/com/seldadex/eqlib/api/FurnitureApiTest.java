/*
 * Drives FurnitureApi through the registration the test furniture mod already made. That mod's
 * blocks answer each query with its own callbacks, vanilla stone gets the neutral answers, and
 * register's prefix checks reject malformed or overlapping packages.
 */
package com.seldadex.eqlib.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldadex.testfurniture.TestFurnitureMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The test furniture mod's registration answers the queries; bad registrations are refused. */
class FurnitureApiTest {
    private static final BlockState SOFA = TestFurnitureMod.SOFA.defaultBlockState();
    private static final BlockState LAMP = TestFurnitureMod.LAMP.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    @Test
    void registeredPackageAnswersQueries() {
        assertTrue(FurnitureApi.supports(TestFurnitureMod.LAMP));
        assertFalse(FurnitureApi.supports(Blocks.STONE));
        // The helper is whatever the registered supplier returns, here the very same PART
        // instance.
        assertSame(TestFurnitureMod.PART, FurnitureApi.helper(TestFurnitureMod.SOFA));
        assertTrue(FurnitureApi.sittable(SOFA));
        assertFalse(FurnitureApi.sittable(LAMP));
        assertFalse(FurnitureApi.sittable(STONE));
        // The lamp's registered offset raises it by one sixteenth of a block, 0.0625. Stone has no
        // adapter and so gets Vec3.ZERO.
        assertEquals(new Vec3(0, 0.0625, 0), FurnitureApi.modelOffset(LAMP));
        assertEquals(Vec3.ZERO, FurnitureApi.modelOffset(STONE));
    }

    @Test
    void compatibilityNeedsTheSameRegistrationAndItsRule() {
        assertTrue(FurnitureApi.compatible(SOFA, BlockPos.ZERO, SOFA, BlockPos.ZERO.above()));
        assertFalse(FurnitureApi.compatible(SOFA, BlockPos.ZERO, LAMP, BlockPos.ZERO.above()));
        // Stone against stone fails before any rule runs, because an unregistered block has no
        // adapter to compare.
        assertFalse(FurnitureApi.compatible(STONE, BlockPos.ZERO, STONE, BlockPos.ZERO.above()));
    }

    @Test
    void refusesBadRegistrationsAndUnregisteredHelpers() {
        // Each of these calls throws before ADAPTERS.put, so the shared static registry stays
        // unchanged for the other tests. This first prefix fails the trailing-dot check.
        assertThrows(IllegalArgumentException.class, () -> register("com.seldadex.nodot"));
        // This prefix ends in a dot and is long enough, so the throw can only come from the
        // overlap scan. An existing key starts with "com.seldadex.".
        assertThrows(IllegalArgumentException.class, () -> register("com.seldadex."));
        // This prefix is nested inside an already registered package, so the overlap scan rejects
        // it from the other direction.
        assertThrows(IllegalArgumentException.class, () -> register("com.seldadex.testfurniture.inner."));
        assertThrows(IllegalStateException.class, () -> FurnitureApi.helper(Blocks.STONE));
    }

    /**
     * Registers a do-nothing adapter. Only the prefix varies, so any failure comes from prefix
     * validation.
     */
    private static void register(String prefix) {
        FurnitureApi.register(prefix, () -> TestFurnitureMod.PART, state -> false, state -> Vec3.ZERO, (a, ap, b, bp) -> false);
    }
}
