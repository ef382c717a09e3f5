/*
 * Preference with no added behaviour; its constructors only forward to Preference so it can be
 * inflated from XML, with or without a style.
 */
package selsatec.bible.free.english.support;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class SimplePreference extends Preference {

    public SimplePreference(Context context) {
        super(context);
    }

    public SimplePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
