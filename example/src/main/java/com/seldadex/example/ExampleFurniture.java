/*
 * The example furniture mod: it registers its package and an interaction with EQLib before
 * building its blocks (a two-cell sofa, a small lamp and its own part block) and their items.
 */
package com.seldadex.example;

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

@Mod("eqlib_example")
public final class ExampleFurniture {
    public static FurniturePartBlock PART;
    public static SofaBlock SOFA;
    public static LampBlock LAMP;
    public static BlockItem SOFA_ITEM, LAMP_ITEM;

    public ExampleFurniture() {
        // Sofas seat players and may share cells with other sofas; lamps are drawn a pixel higher.
        FurnitureApi.register("com.seldadex.example.", () -> PART, state -> state.getBlock() == SOFA,
                state -> state.getBlock() == LAMP ? new Vec3(0, 1 / 16.0, 0) : Vec3.ZERO,
                (state, pos, other, otherPos) -> state.getBlock() == SOFA && other.getBlock() == SOFA);
        FurnitureApi.registerInteraction("com.seldadex.example.LampBlock", (state, level, pos, player) ->
                level.getBlockEntity(pos) instanceof LampBlock.Entity lamp ? lamp.toggle() : InteractionResult.PASS);
        PART = register("part", new FurniturePartBlock(BlockBehaviour.Properties.of()) {});
        SOFA = register("sofa", new SofaBlock(BlockBehaviour.Properties.of()));
        LAMP = register("lamp", new LampBlock(BlockBehaviour.Properties.of()));
        SOFA_ITEM = new BlockItem(SOFA);
        LAMP_ITEM = new BlockItem(LAMP);
    }

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("eqlib_example", name), block);
    }
}
