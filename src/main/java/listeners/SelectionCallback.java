package listeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Answer of a QualityDialog over a list of labels: the chosen row. */
public interface SelectionCallback extends Function1<Object, Unit> {
}
