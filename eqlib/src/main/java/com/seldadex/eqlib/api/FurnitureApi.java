/*
 * Maps Java package prefixes to per-mod furniture behaviour, so shared block code can ask how a
 * block from any registered package sits, offsets its model, combines with neighbours and reacts
 * to use. Mods call register once per block package, and every query then finds the adapter by
 * matching the queried block's class name against the stored prefixes. Blocks outside every
 * registered package get neutral answers: not sittable, zero offset, incompatible, PASS.
 * Interactions use a separate prefix map and are tried in registration order.
 */
package com.seldadex.eqlib.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class FurnitureApi {
    private FurnitureApi() {}
    /**
     * Keyed by package prefix in insertion order; register keeps the keys from overlapping, so at
     * most one key ever matches a given class name.
     */
    private static final Map<String, Adapter> ADAPTERS = new LinkedHashMap<>();

    public interface Compatibility { boolean test(BlockState state, BlockPos pos, BlockState other, BlockPos otherPos); }

    /**
     * Synchronized so concurrent registrations cannot both pass the overlap scan. All four
     * callbacks must be non-null, and the prefix must end in a dot and be at least two characters
     * long.
     */
    public static synchronized void register(String packagePrefix, Supplier<Block> helper, Predicate<BlockState> sittable,
            Function<BlockState, Vec3> modelOffset, Compatibility compatibility) {
        if (!Objects.requireNonNull(packagePrefix).endsWith(".") || packagePrefix.length() < 2)
            throw new IllegalArgumentException("Use a full block package ending in a dot");
        // Rejects both nesting directions: with "a.b." stored, both "a.b.c." and "a." fail.
        // Re-registering the same prefix also fails, because each string starts with itself.
        for (String existing : ADAPTERS.keySet()) {
            if (existing.startsWith(packagePrefix) || packagePrefix.startsWith(existing))
                throw new IllegalArgumentException("Overlapping furniture packages: " + packagePrefix);
        }
        ADAPTERS.put(packagePrefix, new Adapter(Objects.requireNonNull(helper), Objects.requireNonNull(sittable), Objects.requireNonNull(modelOffset), Objects.requireNonNull(compatibility)));
    }

    /**
     * Linear scan over the class's fully qualified name; null means the class is unregistered.
     */
    private static Adapter adapter(Class<?> type) {
        for (Map.Entry<String, Adapter> entry : ADAPTERS.entrySet()) if (type.getName().startsWith(entry.getKey())) return entry.getValue();
        return null;
    }

    public static boolean supportsClass(Class<?> type) { return adapter(type) != null; }
    public static boolean supports(Block block) { return supportsClass(block.getClass()); }
    /**
     * Throws for unregistered owners, and throws a NullPointerException if the registered supplier
     * still yields null.
     */
    public static Block helper(Block owner) {
        Adapter adapter = adapter(owner.getClass());
        if (adapter == null) throw new IllegalStateException("Unregistered furniture: " + owner);
        return Objects.requireNonNull(adapter.helper.get(), "Helper has not been registered");
    }
    /**
     * Unregistered blocks are never sittable.
     */
    public static boolean sittable(BlockState state) { Adapter a = adapter(state.getBlock().getClass()); return a != null && a.sittable.test(state); }
    /**
     * Unregistered blocks get Vec3.ZERO, so callers can add the result unconditionally.
     */
    public static Vec3 modelOffset(BlockState state) { Adapter a = adapter(state.getBlock().getClass()); return a == null ? Vec3.ZERO : a.offset.apply(state); }
    /**
     * Both states must resolve to the very same adapter before that adapter's test runs, so blocks
     * from different mods are never compatible.
     */
    public static boolean compatible(BlockState a, BlockPos ap, BlockState b, BlockPos bp) {
        Adapter left = adapter(a.getBlock().getClass()); return left != null && left == adapter(b.getBlock().getClass()) && left.compatibility.test(a, ap, b, bp);
    }

    private static final class Adapter {
        final Supplier<Block> helper; final Predicate<BlockState> sittable; final Function<BlockState, Vec3> offset; final Compatibility compatibility;
        Adapter(Supplier<Block> helper, Predicate<BlockState> sittable, Function<BlockState, Vec3> offset, Compatibility compatibility) {
            this.helper = helper; this.sittable = sittable; this.offset = offset; this.compatibility = compatibility;
        }
    }

    public interface Interaction {
        InteractionResult use(BlockState state, Level level, BlockPos pos, Player player);
    }

    /**
     * Separate from ADAPTERS and filled by registerInteraction; iteration follows insertion order.
     */
    private static final Map<String, Interaction> INTERACTIONS = new LinkedHashMap<>();

    /**
     * Unlike register, the prefix is not validated, and a later call with the same prefix replaces
     * the earlier action.
     */
    public static synchronized void registerInteraction(String prefix, Interaction action) {
        INTERACTIONS.put(prefix, Objects.requireNonNull(action));
    }

    /**
     * The first prefix matching the block's class name decides the result, even a non-consuming
     * one; later entries are not tried.
     */
    public static InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player) {
        for (Map.Entry<String, Interaction> entry : INTERACTIONS.entrySet()) {
            if (state.getBlock().getClass().getName().startsWith(entry.getKey()))
                return entry.getValue().use(state, level, pos, player);
        }
        return InteractionResult.PASS;
    }
}
