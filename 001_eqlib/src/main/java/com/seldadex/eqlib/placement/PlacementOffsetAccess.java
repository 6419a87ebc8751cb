/*
 * Getter and setter for a tile entity's placement offset; null means none.
 */
package com.seldadex.eqlib.placement;

import net.minecraft.util.math.vector.Vector3d;

public interface PlacementOffsetAccess {
    Vector3d mdm$getPlacementOffset();
    void mdm$setPlacementOffset(Vector3d offset);
}
