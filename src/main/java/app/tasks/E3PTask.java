package app.tasks;

import com.inmobi.media.E3;

/**
 * Method reference wrapper: {@code E3PTask::run} &rarr; {@code com.inmobi.media.E3.P()}.
 */
public final class E3PTask implements Runnable {

    public E3PTask() {
        super();
    }

    @Override
    public void run() {
        E3.P();
    }

    /**
     * Same as the no-argument constructor; the int value is never stored.
     */
    public E3PTask(int i) {
        super();
    }
}
