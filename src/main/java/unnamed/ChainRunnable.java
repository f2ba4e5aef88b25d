package unnamed;

import com.velvoria.app.ClassicActivity;

public final class ChainRunnable implements Runnable {
    public final ClassicActivity activity;
    public final Runnable next;
    public final String[] labels;

    public ChainRunnable(ClassicActivity activity, Runnable next, String[] labels) {
        this.activity = activity;
        this.next = next;
        this.labels = labels;
    }

    @Override
    public final void run() {
        // The optional action runs before navigation. labels needs at least three entries, or
        // labels[2] throws ArrayIndexOutOfBoundsException.
        if (next != null) next.run();
        activity.navigateTo(labels[2]);
    }
}
