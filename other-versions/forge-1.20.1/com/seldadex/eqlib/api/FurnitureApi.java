/*
 * Keeps a registry that maps Java package prefixes to furniture adapters, and answers furniture
 * questions for any block by the package of its class. Each adapter bundles four callbacks: a
 * helper-block supplier, a sittable test, a model-offset function and a pair-compatibility test.
 * Blocks in no registered package get neutral answers: not supported, not sittable, zero offset,
 * not compatible. The exception is helper(), which throws for them. Registration must finish
 * before lookups can match.
 */
package com.seldadex.eqlib.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class FurnitureApi {
   private FurnitureApi() {
   }

   /**
    * Insertion-ordered. Because register() rejects overlapping prefixes, at most one key can match
    * a class name, so iteration order never changes a lookup result.
    */
   private static final Map<String, FurnitureApi.Adapter> ADAPTERS = new LinkedHashMap<>();

   public static synchronized void register(
      String packagePrefix,
      Supplier<Block> helper,
      Predicate<BlockState> sittable,
      Function<BlockState, Vec3> modelOffset,
      FurnitureApi.Compatibility compatibility
   ) {
      Objects.requireNonNull(packagePrefix);
      // A prefix must end in a dot and be at least two characters long. For example, "a.b." is
      // accepted, while "a.b" and "." are rejected.
      if (packagePrefix.endsWith(".") && packagePrefix.length() >= 2) {
         for (String existing : ADAPTERS.keySet()) {
            // Overlap is checked in both directions. With "a.b." registered, both "a.b.c." and
            // "a." are refused.
            if (existing.startsWith(packagePrefix) || packagePrefix.startsWith(existing)) {
               throw new IllegalArgumentException("Overlapping furniture packages: " + packagePrefix);
            }
         }

         ADAPTERS.put(packagePrefix, new FurnitureApi.Adapter(Objects.requireNonNull(helper), Objects.requireNonNull(sittable), Objects.requireNonNull(modelOffset), Objects.requireNonNull(compatibility)));
      } else {
         throw new IllegalArgumentException("Use a full block package ending in a dot");
      }
   }

   /**
    * Matches by a plain prefix test on the fully qualified class name. Nested classes in a
    * registered package match, but a subclass declared in another package does not. Returns null
    * when nothing matches.
    */
   private static FurnitureApi.Adapter adapter(Class<?> type) {
      for (Map.Entry<String, FurnitureApi.Adapter> entry : ADAPTERS.entrySet()) {
         if (type.getName().startsWith(entry.getKey())) {
            return entry.getValue();
         }
      }

      return null;
   }

   public static boolean supportsClass(Class<?> type) {
      return adapter(type) != null;
   }

   public static boolean supports(Block block) {
      return supportsClass(block.getClass());
   }

   public static Block helper(Block owner) {
      FurnitureApi.Adapter a = adapter(owner.getClass());
      if (a == null) {
         throw new IllegalStateException("Unregistered furniture: " + owner);
      } else {
         // Even for a registered owner, the supplier may not yet yield a block. In that case this
         // fails with the given message instead of returning null.
         return Objects.requireNonNull(a.helper.get(), "Helper has not been registered");
      }
   }

   public static boolean sittable(BlockState state) {
      FurnitureApi.Adapter a = adapter(state.getBlock().getClass());
      return a != null && a.sittable.test(state);
   }

   public static Vec3 modelOffset(BlockState state) {
      FurnitureApi.Adapter a = adapter(state.getBlock().getClass());
      return a == null ? Vec3.ZERO : a.offset.apply(state);
   }

   public static boolean compatible(BlockState a, BlockPos ap, BlockState b, BlockPos bp) {
      FurnitureApi.Adapter adapter = adapter(a.getBlock().getClass());
      // Both blocks must resolve to the very same adapter. Only that adapter's compatibility test
      // is consulted, with the arguments in the caller's order.
      return adapter != null && adapter == adapter(b.getBlock().getClass()) && adapter.compatibility.test(a, ap, b, bp);
   }

   public interface Compatibility {
      boolean test(BlockState first, BlockPos firstPos, BlockState second, BlockPos secondPos);
   }

   private static final class Adapter {
      final Supplier<Block> helper;
      final Predicate<BlockState> sittable;
      final Function<BlockState, Vec3> offset;
      final FurnitureApi.Compatibility compatibility;

      Adapter(Supplier<Block> h, Predicate<BlockState> s, Function<BlockState, Vec3> o, FurnitureApi.Compatibility c) {
         this.helper = h;
         this.sittable = s;
         this.offset = o;
         this.compatibility = c;
      }
   }
}
