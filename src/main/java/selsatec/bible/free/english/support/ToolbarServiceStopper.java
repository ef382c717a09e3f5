package selsatec.bible.free.english.support;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Companion of the toolbar: when started it stops the toolbar service, then itself. The toolbar
 * stops this one when it starts.
 */
public class ToolbarServiceStopper extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopService(new Intent(this, ToolbarService.class));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
