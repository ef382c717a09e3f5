/*
 * Reads one verse by id, turns its book into the number the note methods use, and fetches its
 * stored note. An edit box is prefilled with the part of the note before the first bar. Save
 * writes the text back; when a note already exists, a delete button removes it by its looked-up
 * id. After either action, the screen chosen by from is started again with the current activity's
 * extras plus a From code, and the dialog is kept so clear can dismiss it.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.bible.BibleDatabaseHelper;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.activities.HighlightsActivity;
import selsatec.bible.free.english.jrdomiz.ChapterActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;
import selsatec.bible.free.english.ui.FavoritesActivity;

/**
 * Adds, edits or deletes the note of one verse. The screen that asked (0 reader, 1 favourites,
 * 2 notes, 3 highlights) is brought back with "From" 1 after a save and 2 after a delete.
 */
public enum NoteDialog {
    INSTANCE;

    /**
     * Indexed by from in back, so any from outside 0 to 3 throws there.
     */
    private static final Class<?>[] SCREENS = {ChapterActivity.class, FavoritesActivity.class, VerseListActivity.class, HighlightsActivity.class};
    private Dialog dialog;

    public void show(final Context context, int verseId, final int from) {
        final BibleDatabaseHelper database = BibleDatabaseHelper.getInstance(context.getApplicationContext());
        Cursor verse = database.getVerseById(verseId);
        // No dialog appears for a missing or empty verse; the reads below make no move first, so
        // the cursor must already sit on its row.
        if (verse == null || verse.getCount() == 0) return;
        // The stored libro value goes through getBookNumber before any note lookup, and all three
        // note methods take that result.
        final int book = database.getBookNumber(verse.getInt(verse.getColumnIndexOrThrow("libro")));
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        verse.close();
        final String note = database.getNoteText(book, chapter, number);
        final EditText input = new EditText(context);
        // Only the text before the first bar is shown: a stored "text|extra" fills the box with
        // "text".
        if (note != null) input.setText(note.split("\\|")[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.wdjmsWcxzk)
                .setView(input)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        database.saveNote(book, chapter, number, input.getText().toString());
                        back(context, from, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        // The delete button is added only when a note is already stored.
        if (note != null) {
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The note's id is looked up again from book, chapter and verse when the
                    // button is clicked.
                    database.deleteNote(database.getNoteId(book, chapter, number));
                    back(context, from, 2);
                }
            });
        }
        dialog = builder.show();
    }

    private void back(Context context, int from, int what) {
        Intent intent = new Intent(context, SCREENS[from]);
        // The current activity's extras are copied first, so the reopened screen gets back what it
        // was started with; From is put afterwards and so replaces any From copied over.
        if (context instanceof Activity) intent.putExtras(((Activity) context).getIntent());
        intent.putExtra("From", what);
        // CLEAR_TOP with SINGLE_TOP hands the intent to an instance already in the task instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void clear() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
