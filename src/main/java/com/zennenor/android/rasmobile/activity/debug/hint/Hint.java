/*
 * A debug hint that runs either a plain runnable or a HintAction that receives the phrase; each
 * constructor sets only one of the two.
 */
package com.zennenor.android.rasmobile.activity.debug.hint;

/**
 * A debug hint: an optional phrase and what runs when it is shown.
 */
public class Hint {
    private final String phrase;
    private final Runnable runnable;
    private final HintAction action;

    public Hint(Runnable runnable) {
        this(null, runnable);
    }

    public Hint(String phrase, Runnable runnable) {
        this.phrase = phrase;
        this.runnable = runnable;
        this.action = null;
    }

    public Hint(String phrase, HintAction action) {
        this.phrase = phrase;
        this.runnable = null;
        this.action = action;
    }

    /**
     * The runnable takes priority; when neither is set, running does nothing.
     */
    public void run() {
        if (runnable != null) {
            runnable.run();
        } else if (action != null) {
            action.onHint(phrase);
        }
    }
}
