package app.tasks;

import com.inmobi.media.Fc;

/**
 * Method reference wrapper: {@code FcBTask::run} → {@code com.inmobi.media.Fc.b()}.
 */
public final class FcBTask implements Runnable {

    public FcBTask() {
        super();
    }

    @Override
    public void run() {
        Fc.b();
    }

    /**
     * Behaves like the no-argument constructor; the int value is not stored.
     */
    public FcBTask(int i) {
        super();
    }
}
