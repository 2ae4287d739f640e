package app.tasks;

import com.inmobi.media.u2;

/**
 * Method reference wrapper: {@code U2ATask::run} &rarr; {@code com.inmobi.media.u2.a()}.
 */
public final class U2ATask implements Runnable {

    public U2ATask() {
        super();
    }

    @Override
    public void run() {
        u2.a();
    }

    /**
     * Same as the no-argument constructor; the int value is never stored.
     */
    public U2ATask(int i) {
        super();
    }
}
