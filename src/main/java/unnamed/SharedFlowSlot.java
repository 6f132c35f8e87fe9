package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmField;

import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// collector slot of a shared flow
public final class SharedFlowSlot extends AbstractSharedFlowSlot<SharedFlowImpl<?>> {
    @JvmField
    public long index = -1L; // current "to-be-emitted" index, -1 means the slot is free now
    @JvmField
    @Nullable
    public Continuation<? super Unit> continuation; // collector waiting for new value

    @Override
    public boolean allocateLocked(@NotNull SharedFlowImpl<?> flow) {
        // Only a free slot (index below zero) can be claimed. An occupied slot returns false and
        // keeps its index.
        if (index >= 0) return false;
        index = flow.updateNewCollectorIndexLocked$kotlinx_coroutines_core();
        return true;
    }

    // frees this slot and returns the continuations the flow reports for the released index
    @Override
    @NotNull
    public Continuation<Unit>[] freeLocked(@NotNull SharedFlowImpl<?> flow) {
        // Saved before clearing so the released index still reaches the flow.
        final long index = this.index;
        this.index = -1;
        continuation = null;
        return flow.updateCollectorIndexLocked$kotlinx_coroutines_core(index);
    }
}
