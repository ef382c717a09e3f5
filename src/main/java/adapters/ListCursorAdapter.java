package adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds the book list's columns to the grid cells.
 */
public class ListCursorAdapter extends SimpleCursorAdapter {

    public ListCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /**
     * Callback type a screen may keep for the list.
     */
    public interface Listener {
    }
}
