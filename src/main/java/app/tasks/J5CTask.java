package app.tasks;

import com.inmobi.media.j5;

/**
 * Method reference wrapper: {@code J5CTask::run} &rarr; {@code com.inmobi.media.j5.c()}.
 */
public final class J5CTask implements Runnable {

    public J5CTask() {
        super();
    }

    @Override
    public void run() {
        j5.c();
    }

    /**
     * Same as the no-argument constructor; the int value is never stored.
     */
    public J5CTask(int i) {
        super();
    }
}
