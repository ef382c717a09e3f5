/*
 * Binds a chapter's verse rows from a cursor using SimpleCursorAdapter's column mapping. On a
 * row's first bind, it looks up seven child views once and keeps them in a ViewHolder set as the
 * row's tag, so code that gets the row can reach them without searching again.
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
 * Binds a chapter's verses to the reader's rows; each row's tag holds its views.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A recycled row already has its holder, so the lookups run once per row view; a row whose
        // tag already holds something else keeps it and gets no holder.
        if (view.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.numberText = view.findViewById(R.id.gecophVgxco);
            holder.verseText = view.findViewById(R.id.hypaVyb);
            holder.commentText = view.findViewById(R.id.verse_commentary);
            holder.noteText = view.findViewById(R.id.wgdtSfdm);
            holder.subheadingText = view.findViewById(R.id.verse_subheading);
            holder.optionsButton = view.findViewById(R.id.verse_options);
            holder.shareButton = view.findViewById(R.id.verse_share);
            view.setTag(holder);
        }
        // The base bind runs after the holder is in place and fills the mapped views from the
        // cursor's current row.
        super.bindView(view, context, cursor);
    }

    public static class ViewHolder {
        public TextView numberText, verseText, commentText, noteText, subheadingText;
        public ImageView optionsButton, shareButton;
    }
}
