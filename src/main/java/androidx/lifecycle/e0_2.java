package androidx.lifecycle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Result handlers for page callbacks whose answer the app does not use. */
public final class e0_2 implements Function1<String, Unit> {
    public static final e0_2 i = new e0_2();
    public static final e0_2 j = new e0_2();
    public static final e0_2 m = new e0_2();

    @Override
    public Unit invoke(String result) {
        return Unit.INSTANCE;
    }
}
