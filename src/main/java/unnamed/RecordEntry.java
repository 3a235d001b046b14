/*
 * Plain holder for a record's count, text fields and item Vector; the constructor ignores its
 * Context.
 */
package unnamed;

import java.util.Vector;

public final class RecordEntry {
    public int count;
    public String text;
    public String path;
    public Vector items;
    public String caption;
    public String url;
    public String title;

    public RecordEntry(Context context) {
    }
}
