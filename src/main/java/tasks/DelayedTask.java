package tasks;

import com.ralnoro.iwawahome2.ui.PatternLoginPasswordActivity;

/**
 * A step that a screen posts to run later; kind picks the step. Kind 4: the pattern screen clears
 * the wrong pattern it has shown in red.
 */
public final class DelayedTask implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                ((PatternLoginPasswordActivity) target).patternView.clearPattern();
                break;
            default:
                break;
        }
    }
}
