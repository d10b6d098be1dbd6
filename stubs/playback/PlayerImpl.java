// Stand-in (stubs/): an internal of a library that the first commit inlined under this name and
// that no job reaches; it has only the members the code names, so that the tree compiles.
package playback;

import androidx.media3.common.MediaMetadata;

public final class PlayerImpl {
    public static final int LOAD_MARKER = 0;
    public MediaMetadata mediaMetadata;
}
