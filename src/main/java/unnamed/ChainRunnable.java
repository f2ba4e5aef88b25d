package unnamed;

import com.velvoria.app.ClassicActivity;

public final class ChainRunnable implements Runnable {
    public final ClassicActivity activity;
    public final Runnable next;
    public final String[] section;

    public ChainRunnable(ClassicActivity activity, Runnable next, String[] section) {
        this.activity = activity;
        this.next = next;
        this.section = section;
    }

    @Override
    public final void run() {
        // The optional action runs before navigation. section needs at least three entries, or
        // section[2] throws ArrayIndexOutOfBoundsException.
        if (next != null) next.run();
        activity.navigateTo(section[2]);
    }
}
