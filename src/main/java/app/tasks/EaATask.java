package app.tasks;

import com.inmobi.media.Ea;

/**
 * Method reference wrapper: {@code EaATask::run} &rarr; {@code com.inmobi.media.Ea.a()}.
 */
public final class EaATask implements Runnable {

    public EaATask() {
        super();
    }

    @Override
    public void run() {
        Ea.a();
    }

    /**
     * Behaves like the no-argument constructor; no state comes from the int.
     */
    public EaATask(int i) {
        super();
    }
}
