/*
 * Forwards each content change, delivered through the given Handler, to the holder as a Unit
 * emission, dropping the selfChange flag and the URI.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class SettingsContentObserver extends ContentObserver {

    public final ContentObserverHolder sink;

    public SettingsContentObserver(ContentObserverHolder contentObserverHolder, Handler handler) {
        super(handler);
        this.sink = contentObserverHolder;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        this.sink.emit(Unit.a);
    }
}
