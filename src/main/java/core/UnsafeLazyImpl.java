/*
 * Computes a value lazily without locking or volatile access, for use from one thread. The
 * initializer runs on the first getValue and is then dropped.
 */
package core;

import kotlin.UNINITIALIZED_VALUE;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;

public final class UnsafeLazyImpl implements Lazy, Serializable {
    public Function0 initializer;
    public Object _value;

    public UnsafeLazyImpl(Function0 initializer) {
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public final Object getValue() {
        // Without a lock, first calls from two threads can each run the initializer. If it throws,
        // nothing is stored and the next call runs it again.
        if (this._value == UNINITIALIZED_VALUE.INSTANCE) {
            Function0 function0 = this.initializer;
            // checkNotNull throws if the initializer is gone while the value is still unset.
            Intrinsics.checkNotNull(function0);
            this._value = function0.invoke();
            this.initializer = null;
        }
        return this._value;
    }

    @Override
    public final boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public final String toString() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
