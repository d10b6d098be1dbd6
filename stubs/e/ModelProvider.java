// Stand-in (stubs/): an internal of a library that the first commit inlined under this name and
// that no job reaches; it has only the members the code names, so that the tree compiles.
package e;

import androidx.lifecycle.ViewModelStoreOwner;

import p0.InitializerFactory;

public final class ModelProvider {
    public ModelProvider(ViewModelStoreOwner owner, InitializerFactory factory) {
    }

    public Object get(Class<?> modelClass, String key) {
        throw new UnsupportedOperationException();
    }
}
