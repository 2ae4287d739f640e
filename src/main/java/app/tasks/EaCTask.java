package app.tasks;

import com.inmobi.media.Ea;

/**
 * Method reference wrapper: {@code EaCTask::run} &rarr; {@code com.inmobi.media.Ea.c()}.
 */
public final class EaCTask implements Runnable {

    public EaCTask() {
        super();
    }

    @Override
    public void run() {
        Ea.c();
    }

    /**
     * Behaves like the no-argument constructor; no state comes from the int.
     */
    public EaCTask(int i) {
        super();
    }
}
