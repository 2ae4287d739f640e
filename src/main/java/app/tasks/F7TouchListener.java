/*
 * Forwards every touch on the view it is attached to to f7.a, and returns that result as the flag
 * Android reads to decide whether the event was consumed.
 */
package app.tasks;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.f7;

/**
 * Method reference wrapper: {@code F7TouchListener::onTouch}
 * → {@code com.inmobi.media.f7.a(View, MotionEvent)}.
 */
public final class F7TouchListener implements View.OnTouchListener {

    public F7TouchListener() {
        super();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return f7.a(view, motionEvent);
    }

    /**
     * The int argument is ignored.
     */
    public F7TouchListener(int i) {
        super();
    }
}
