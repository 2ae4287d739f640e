/*
 * Passes each touch event and its view to Ua.a, and returns that result as the consumed flag
 * Android reads.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.Ua;

/**
 * Method reference wrapper: {@code UaTouchListener::onTouch}
 * → {@code com.inmobi.media.Ua.a(View, MotionEvent)}.
 */
public final class UaTouchListener implements View.OnTouchListener {

    public UaTouchListener() {
        super();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return Ua.a(view, event);
    }

    /**
     * The int argument is unused.
     */
    public UaTouchListener(int i) {
        super();
    }
}
