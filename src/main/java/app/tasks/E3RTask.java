package app.tasks;

import com.inmobi.media.E3;

/**
 * Method reference wrapper: {@code E3RTask::run} &rarr; {@code com.inmobi.media.E3.R()}.
 */
public final class E3RTask implements Runnable {

    public E3RTask() {
        super();
    }

    @Override
    public void run() {
        E3.R();
    }

    /**
     * Behaves like the no-argument constructor; no state comes from the int.
     */
    public E3RTask(int i) {
        super();
    }
}
