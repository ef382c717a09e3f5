package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.AppUtils;

/**
 * Lets the user pick the text size. The choice is stored as "fontSize", the digit the screens
 * append to "1." for their font scale, and the screen that asked is rebuilt with it.
 */
public enum FontSizePicker {
    INSTANCE;

    private static final String[] SIZES = {"100 %", "110 %", "120 %", "130 %", "140 %", "150 %", "160 %", "170 %", "180 %", "190 %"};
    private Dialog dialog;

    public void show(final Context context, int verse, int bookId, int chapter, int chapterCount, String bookName, int from) {
        int current = AppUtils.INSTANCE.getPreferences(context).getInt("fontSize", Integer.parseInt(context.getString(R.string.gapostleYoung)));
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(SIZES, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AppUtils.INSTANCE.getPreferences(context).edit().putInt("fontSize", which).apply();
                        d.dismiss();
                        if (context instanceof Activity) ((Activity) context).recreate();
                    }
                })
                .show();
    }

    public void release() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
