/*
 * Binds verse rows of the saved-verse lists from a cursor using SimpleCursorAdapter's column
 * mapping. On a row's first bind, its eight child views are found once and kept in a ViewHolder
 * set as the row's tag, which later code reads back from the row.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import selsatec.bible.free.english.R;

/**
 * Binds the verses of the favourites, notes and highlights lists; each row's tag holds its views.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * The last argument names the list (0 favourites, 1 highlights, 2 notes); the rows are the same.
     */
    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int list) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder is made only while the tag is empty, so a recycled row keeps its first holder
        // and the lookups are not repeated; an id missing from the row layout leaves that field
        // null.
        if (view.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.verseText = view.findViewById(R.id.hypaVyb);
            holder.verseNumber = view.findViewById(R.id.xescapBaptize);
            holder.chapter = view.findViewById(R.id.cwahuiPgot);
            holder.bookName = view.findViewById(R.id.verse_book);
            holder.commentary = view.findViewById(R.id.verse_commentary);
            holder.note = view.findViewById(R.id.wgdtSfdm);
            holder.optionsButton = view.findViewById(R.id.verse_options);
            holder.shareButton = view.findViewById(R.id.verse_share);
            view.setTag(holder);
        }
        // The base bind runs after the holder is set and fills the mapped views from the cursor's
        // current row.
        super.bindView(view, context, cursor);
    }

    public static class ViewHolder {
        public TextView verseText, verseNumber, chapter, bookName, commentary, note;
        public ImageView optionsButton, shareButton;
    }
}
