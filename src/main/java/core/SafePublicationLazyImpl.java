/*
 * Computes a value lazily on first request, letting several threads run the initializer at the
 * same time. Only the first value stored by compare-and-set is kept and returned to every caller.
 * The UNINITIALIZED_VALUE marker tells an empty slot apart from a stored null.
 */
package core;

import kotlin.UNINITIALIZED_VALUE;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafePublicationLazyImpl implements Lazy, Serializable {
    public static final AtomicReferenceFieldUpdater VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafePublicationLazyImpl.class, Object.class, "_value");
    /**
     * Cleared after the value is stored, so whatever the initializer captured can be released. A
     * null here means the value is already set.
     */
    public volatile Function0 initializer;
    // Updated through VALUE_UPDATER, which finds this field by its name.
    public volatile Object _value;

    public SafePublicationLazyImpl(Function0 initializer) {
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public final Object getValue() {
        Object current = this._value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        // A thread that finds the initializer already cleared reads _value, which was written
        // before the clear.
        Function0 function0 = this.initializer;
        if (function0 != null) {
            Object computed = function0.invoke();
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = VALUE_UPDATER;
            while (true) {
                if (atomicReferenceFieldUpdater.compareAndSet(this, uninitialized, computed)) {
                    this.initializer = null;
                    return computed;
                } else if (atomicReferenceFieldUpdater.get(this) != uninitialized) {
                    break;
                }
            }
        }
        return this._value;
    }

    @Override
    public final boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public final String toString() {
        // getValue is called only once the value is set, so toString never runs the initializer.
        return this._value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
