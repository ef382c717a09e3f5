/*
 * Shows a dialog titled with the book name that lists chapters 1 to chapterCount. Picking an entry
 * starts ChapterActivity with the book id, the chosen chapter, the chapter count and the name as
 * extras. The dialog last shown is kept so dismissDialog can close it.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import selsatec.bible.free.english.jrdomiz.ChapterActivity;

/**
 * Lists a book's chapters and opens the one picked in the reader.
 */
public enum ChapterPicker {
    INSTANCE;

    private Dialog dialog;

    public void show(final Context context, final int bookId, final int chapterCount, final String bookName) {
        String[] chapters = new String[chapterCount];
        // Labels are one-based: a chapterCount of 3 lists 1, 2, 3; zero gives an empty list, and a
        // negative count throws when the array is made.
        for (int i = 0; i < chapterCount; i++) chapters[i] = String.valueOf(i + 1);
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setItems(chapters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(context, ChapterActivity.class);
                        intent.putExtra("Book", bookId);
                        // which is the zero-based position in the list, so adding one turns it
                        // back into the chapter number: the third entry opens chapter 3.
                        intent.putExtra("Chap", which + 1);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        // NEW_TASK lets a non-activity context start the reader; CLEAR_TOP removes
                        // any screens above an existing reader in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public void dismissDialog() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
