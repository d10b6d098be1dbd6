// Stand-in (stubs/): an internal of a library that the first commit inlined under this name and
// that no job reaches; it has only the members the code names, so that the tree compiles.
package m3;

public final class DeferredCall {
    public Executor executor;
    public Object first;
    public Object second;
    public Object third;

    public interface Executor {
        Object execute(Object first, Object second, Object third);
    }
}
