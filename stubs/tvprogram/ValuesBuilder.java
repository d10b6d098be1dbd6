// Stand-in for androidx.tvprovider's program builder (androidx.tvprovider is not served on Maven
// Central): the ContentValues of one program row, which WatchedItem.copyToBuilder fills.
package tvprogram;

import android.content.ContentValues;

public class ValuesBuilder {
    public final ContentValues values = new ContentValues();
}
