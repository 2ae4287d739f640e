package app.tasks;

import com.inmobi.media.K2;

/**
 * Method reference wrapper: {@code K2ATask::run} &rarr; {@code com.inmobi.media.K2.a()}.
 */
public final class K2ATask implements Runnable {

    public K2ATask() {
        super();
    }

    @Override
    public void run() {
        K2.a();
    }

    /**
     * Behaves like the no-argument constructor; no state comes from the int.
     */
    public K2ATask(int i) {
        super();
    }
}
