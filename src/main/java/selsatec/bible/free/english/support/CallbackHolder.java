/*
 * Enum singleton whose holdListener wraps the given listener in a WeakReference.
 */
package selsatec.bible.free.english.support;

import java.lang.ref.WeakReference;

public enum CallbackHolder {
    INSTANCE;

    public void holdListener(p.f_2 listener) {
        new WeakReference<>(listener);
    }
}
