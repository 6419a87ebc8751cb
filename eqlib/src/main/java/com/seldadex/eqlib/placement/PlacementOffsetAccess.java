/*
 * Getter and setter for a tile entity's placement offset; null means none.
 */
package com.seldadex.eqlib.placement;

import net.minecraft.world.phys.Vec3;

public interface PlacementOffsetAccess {
    Vec3 mdm$getPlacementOffset();
    void mdm$setPlacementOffset(Vec3 offset);
}
