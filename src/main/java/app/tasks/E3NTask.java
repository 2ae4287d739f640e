package app.tasks;

import com.inmobi.media.E3;

/**
 * Method reference wrapper: {@code E3NTask::run} &rarr; {@code com.inmobi.media.E3.N()}.
 */
public final class E3NTask implements Runnable {

    public E3NTask() {
        super();
    }

    @Override
    public void run() {
        E3.N();
    }

    /**
     * Same as the no-argument constructor; the int value is never stored.
     */
    public E3NTask(int i) {
        super();
    }
}
