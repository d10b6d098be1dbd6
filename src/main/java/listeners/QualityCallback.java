package listeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Answer of a QualityDialog over PlayInfo qualities: the chosen row. */
public interface QualityCallback extends Function1<Object, Unit> {
}
