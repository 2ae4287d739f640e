package app.tasks;

import com.inmobi.media.s_2;

/**
 * Method reference wrapper: {@code S2ETask::run} → {@code com.inmobi.media.s_2.e()}.
 */
public final class S2ETask implements Runnable {

    public S2ETask() {
        super();
    }

    @Override
    public void run() {
        s_2.e();
    }

    /**
     * Behaves like the no-argument constructor; no state comes from the int.
     */
    public S2ETask(int i) {
        super();
    }
}
