/*
 * Keeps a static registry that maps block-class package prefixes to furniture behaviour, and
 * answers queries by matching a block's class name against those prefixes. A mod calls register
 * once per package with a helper-block supplier, a sit test, a model offset and a pairing rule.
 * The static queries then resolve a state to its adapter and delegate to it, giving neutral
 * answers for blocks that match no prefix. A second, independent map routes right-click
 * interactions in the same way. Both maps are shared state that the block classes read after
 * registration.
 */
package com.seldadex.eqlib.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;

/**
 * Public registration point for EQLib-compatible furniture, keyed by the
 * package prefix of the furniture block classes.
 */
public final class FurnitureApi {
    private FurnitureApi() {
    }

    /**
     * Iteration is in insertion order, but register rejects overlapping prefixes, so at most one
     * entry can match any class name and the scan order never changes the result.
     */
    private static final Map<String, Adapter> ADAPTERS = new LinkedHashMap<>();

    /**
     * Behaviour bundle for one package; every field is non-null because register checks each one
     * before construction.
     */
    private static final class Adapter {
        /**
         * Resolved on every helper call, so the supplier may be registered before the helper block
         * exists, as long as it yields non-null by the time parts are built.
         */
        final Supplier<Block> helper;
        final Predicate<BlockState> sittable;
        final Function<BlockState, Vector3d> offset;
        final Compatibility compatibility;

        Adapter(Supplier<Block> helper, Predicate<BlockState> sittable,
                Function<BlockState, Vector3d> offset, Compatibility compatibility) {
            this.helper = helper;
            this.sittable = sittable;
            this.offset = offset;
            this.compatibility = compatibility;
        }
    }

    /**
     * Called only after both states have resolved to the same adapter, so a rule only ever sees
     * pairs from its own package.
     */
    @FunctionalInterface
    public interface Compatibility {
        boolean test(BlockState own, BlockPos ownPos, BlockState other, BlockPos otherPos);
    }

    public static synchronized void register(String packagePrefix, Supplier<Block> helper,
            Predicate<BlockState> sittable, Function<BlockState, Vector3d> offset,
            Compatibility compatibility) {
        Objects.requireNonNull(packagePrefix);
        // The trailing dot stops a prefix like "a.b" from also matching classes in "a.bc"; "a.b."
        // matches only that package and its subpackages. A lone "." is rejected by the length
        // check.
        if (!packagePrefix.endsWith(".") || packagePrefix.length() < 2) {
            throw new IllegalArgumentException("Use a full block package ending in a dot");
        }
        // Registering the same prefix twice also throws, since a string starts with itself; nested
        // packages such as "a.b." and "a.b.c." are refused as well.
        for (String prefix : ADAPTERS.keySet()) {
            if (prefix.startsWith(packagePrefix) || packagePrefix.startsWith(prefix)) {
                throw new IllegalArgumentException("Overlapping furniture packages: " + packagePrefix);
            }
        }
        ADAPTERS.put(packagePrefix, new Adapter(Objects.requireNonNull(helper),
                Objects.requireNonNull(sittable), Objects.requireNonNull(offset),
                Objects.requireNonNull(compatibility)));
    }

    /**
     * Linear scan of the fully qualified class name against each prefix; null for unregistered
     * classes.
     */
    private static Adapter adapter(Class<?> type) {
        for (Map.Entry<String, Adapter> entry : ADAPTERS.entrySet()) {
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

    public static Block helper(Block registered) {
        Adapter adapter = adapter(registered.getClass());
        if (adapter == null) {
            throw new IllegalStateException("Unregistered furniture: " + registered);
        }
        // A null from the supplier fails here with a NullPointerException, so callers always
        // receive a block.
        return Objects.requireNonNull(adapter.helper.get(), "Helper has not been registered");
    }

    /**
     * False for any block with no adapter.
     */
    public static boolean sittable(BlockState state) {
        Adapter adapter = adapter(state.func_177230_c().getClass());
        return adapter != null && adapter.sittable.test(state);
    }

    public static Vector3d modelOffset(BlockState state) {
        Adapter adapter = adapter(state.func_177230_c().getClass());
        // Blocks with no adapter get the zero vector, meaning no model shift.
        return adapter == null ? Vector3d.field_186680_a : adapter.offset.apply(state);
    }

    public static boolean compatible(BlockState own, BlockPos ownPos,
            BlockState other, BlockPos otherPos) {
        Adapter first = adapter(own.func_177230_c().getClass());
        // Both states must resolve to the identical adapter object, so furniture from different
        // packages is never compatible.
        return first != null && first == adapter(other.func_177230_c().getClass())
                && first.compatibility.test(own, ownPos, other, otherPos);
    }

    /**
     * Filled by registerInteraction without prefix checks, so entries may overlap; the earliest
     * inserted matching prefix wins.
     */
    private static final Map<String, Interaction> INTERACTIONS = new LinkedHashMap<>();

    @FunctionalInterface
    public interface Interaction {
        ActionResultType use(BlockState state, World level,
                BlockPos pos, PlayerEntity player);
    }

    public static synchronized void registerInteraction(String packagePrefix, Interaction interaction) {
        // Putting an existing prefix replaces its handler but keeps its original position in the
        // iteration order.
        INTERACTIONS.put(packagePrefix, Objects.requireNonNull(interaction));
    }

    public static ActionResultType interact(BlockState state,
            World level, BlockPos pos,
            PlayerEntity player) {
        for (Map.Entry<String, Interaction> entry : INTERACTIONS.entrySet()) {
            if (state.func_177230_c().getClass().getName().startsWith(entry.getKey())) {
                return entry.getValue().use(state, level, pos, player);
            }
        }
        // PASS when no prefix matches, so the caller falls through to its other handlers.
        return ActionResultType.PASS;
    }
}
