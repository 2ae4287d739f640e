package app.tasks;

import com.inmobi.media.Jc;

/**
 * Method reference wrapper: {@code JcFTask::run} → {@code com.inmobi.media.Jc.f()}.
 */
public final class JcFTask implements Runnable {

    public JcFTask() {
        super();
    }

    @Override
    public void run() {
        Jc.f();
    }

    /**
     * Same as the no-argument constructor; the int value is never stored.
     */
    public JcFTask(int i) {
        super();
    }
}
