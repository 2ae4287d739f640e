package app.tasks;

import com.inmobi.media.s_2;

/**
 * Method reference wrapper: {@code S2DTask::run} &rarr; {@code com.inmobi.media.s_2.d()}.
 */
public final class S2DTask implements Runnable {

    public S2DTask() {
        super();
    }

    @Override
    public void run() {
        s_2.d();
    }

    /**
     * Same as the no-argument constructor; the int value is never stored.
     */
    public S2DTask(int i) {
        super();
    }
}
