/*
 * Declares the mod entry class for the eqlib mod id; it holds no behaviour.
 */
package com.seldadex.eqlib;

import net.minecraftforge.fml.common.Mod;

@Mod("eqlib")
public final class Eqlib {
}
