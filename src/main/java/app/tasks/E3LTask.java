package app.tasks;

import com.inmobi.media.E3;

/**
 * Method reference wrapper: {@code E3LTask::run} &rarr; {@code com.inmobi.media.E3.L()}.
 */
public final class E3LTask implements Runnable {

    public E3LTask() {
        super();
    }

    @Override
    public void run() {
        E3.L();
    }

    /**
     * Behaves like the no-argument constructor; no state comes from the int.
     */
    public E3LTask(int i) {
        super();
    }
}
