/*
 * Binds chapter cells from a cursor using SimpleCursorAdapter's column mapping. On a cell's first
 * bind, it finds the view under the first target id once and stores it in a ChapterViewHolder set
 * as the cell's tag, so code given the cell can reach that view without searching.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Binds a book's chapters to the grid; each cell's tag holds its number view.
 */
public class ChapterCursorAdapter extends SimpleCursorAdapter {
    private final int textViewId;

    public ChapterCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
        // The first target id is taken as the number view, so an empty to array throws here.
        textViewId = to[0];
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view.getTag() == null) {
            ChapterViewHolder holder = new ChapterViewHolder();
            holder.textView = view.findViewById(textViewId);
            view.setTag(holder);
        }
        super.bindView(view, context, cursor);
    }

    public static class ChapterViewHolder {
        public TextView textView;
    }
}
