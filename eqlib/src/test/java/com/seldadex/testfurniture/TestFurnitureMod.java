/*
 * The tests' own furniture mod, loaded like any mod: it registers its package with EQLib, then
 * builds and registers its blocks and their items.
 */
package com.seldadex.testfurniture;

import com.seldadex.eqlib.api.FurnitureApi;
import com.seldadex.eqlib.block.FurniturePartBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod id is the same namespace the register helper uses for block identifiers.
 */
@Mod("testfurniture")
public final class TestFurnitureMod {
    /**
     * PART stays null until the constructor reaches its registration, which is why the helper
     * supplier below reads the field lazily.
     */
    public static FurniturePartBlock PART;
    public static SofaBlock SOFA;
    public static LampBlock LAMP;
    public static BlockItem SOFA_ITEM, LAMP_ITEM;
    /** Interactions the registered handler has seen. */
    public static int interactions;

    public TestFurnitureMod() {
        // The supplier is resolved on each helper call, so registering before PART exists is fine.
        // Lamps are shifted 0.0625 (one pixel) up, and sofas pair only with the same block.
        FurnitureApi.register("com.seldadex.testfurniture.", () -> PART, state -> state.getBlock() instanceof SofaBlock,
                state -> state.getBlock() instanceof LampBlock ? new Vec3(0, 0.0625, 0) : Vec3.ZERO,
                (state, pos, other, otherPos) -> state.getBlock() == other.getBlock());
        // Matching is by startsWith on the block's class name, and this map is separate from the
        // package map, so this entry may sit inside the package prefix registered above.
        FurnitureApi.registerInteraction("com.seldadex.testfurniture.LampBlock", (state, level, pos, player) -> {
            // The count goes up before the block entity check, so calls that end in PASS are
            // counted too.
            interactions++;
            // PASS when no lamp entity is present, letting the caller fall through to its other
            // handlers.
            if (!(level.getBlockEntity(pos) instanceof LampBlock.Entity lamp)) return InteractionResult.PASS;
            lamp.toggle();
            return InteractionResult.SUCCESS;
        });
        // As an anonymous class its name is TestFurnitureMod$1, which starts with the registered
        // package prefix, so FurnitureApi recognises the part block.
        PART = register("part", new FurniturePartBlock(BlockBehaviour.Properties.of()) {});
        SOFA = register("sofa", new SofaBlock(BlockBehaviour.Properties.of()));
        LAMP = register("lamp", new LampBlock(BlockBehaviour.Properties.of()));
        // The items wrap the block instances that were just registered.
        SOFA_ITEM = new BlockItem(SOFA);
        LAMP_ITEM = new BlockItem(LAMP);
    }

    private static <T extends Block> T register(String name, T block) {
        // Registry.register returns the block it was given, so each static field is assigned in
        // one step.
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("testfurniture", name), block);
    }
}
