package com.cymevo.muds.util.hsm;

import java.util.ArrayList;
import java.util.List;

/**
 * Hierarchical state machine. A state's handler returns null when it handled the event and its
 * parent state otherwise, so offering it an event that no state handles (EMPTY_SIG) names the
 * parent. Signals below 4 are reserved here.
 */
public abstract class QHsm {

    /**
     * Signals below 4 are reserved here, so user signals start at 4.
     */
    public static final int EMPTY_SIG = 0;
    public static final int ENTRY_SIG = 1;
    public static final int EXIT_SIG = 2;

    private static final QEvent EMPTY_EVENT = new QEvent(EMPTY_SIG);
    private static final QEvent ENTRY_EVENT = new QEvent(ENTRY_SIG);
    private static final QEvent EXIT_EVENT = new QEvent(EXIT_SIG);

    public abstract static class QState {
        public abstract QState handler(QEvent e);
    }

    /**
     * The root: every event that reaches it counts as handled.
     */
    protected final QState top = new QState() {
        @Override
        public QState handler(QEvent e) {
            return null;
        }
    };

    /** The current (innermost) state. */
    private QState mState = top;
    /** The state whose handler is running during dispatch. */
    private QState mSource = top;

    public abstract void init(QEvent e);

    /**
     * Enters every state from just below top down to the target, outermost first.
     */
    protected void init_tran(QState target) {
        List<QState> path = pathToTop(target);
        // Starts at size - 2 because top is last in the path and is never entered. Example: target
        // C under B under top gives [C, B, top], so B is entered, then C.
        for (int i = path.size() - 2; i >= 0; i--) {
            path.get(i).handler(ENTRY_EVENT);
        }
        mState = target;
    }

    /**
     * Offers the event to the current state, then to its parents in turn until one handles it.
     */
    public void dispatch(QEvent e) {
        QState s = mState;
        while (s != null) {
            mSource = s;
            // Ends when a handler returns null. Top always returns null, so the loop always ends,
            // at the latest at top.
            s = s.handler(e);
        }
    }

    /**
     * Called from a handler: exits from the current state up to the least common ancestor of the
     * handling state and the target, then enters down to the target and makes it current.
     */
    protected void Q_TRAN(QState target) {
        QState s = mState;
        // First exits the states nested below the state whose handler called this.
        while (s != mSource) {
            s.handler(EXIT_EVENT);
            s = parentOf(s);
        }
        List<QState> targetPath = pathToTop(target);
        if (s == target) {
            // a transition to itself leaves the state and comes back into it
            s.handler(EXIT_EVENT);
            s = parentOf(s);
        }
        int lca;
        // Exits upward until a state lies on the target's path. That state is the common ancestor
        // and is neither exited nor entered.
        while ((lca = targetPath.indexOf(s)) < 0) {
            s.handler(EXIT_EVENT);
            s = parentOf(s);
        }
        // Entry runs from just below the ancestor down to the target, outermost first.
        for (int i = lca - 1; i >= 0; i--) {
            targetPath.get(i).handler(ENTRY_EVENT);
        }
        mState = target;
    }

    private QState parentOf(QState state) {
        // Top has no parent. Every other state answers EMPTY_EVENT with its parent.
        return state == top ? null : state.handler(EMPTY_EVENT);
    }

    /**
     * The state itself first, top last.
     */
    private List<QState> pathToTop(QState state) {
        List<QState> path = new ArrayList<>();
        for (QState s = state; s != null; s = parentOf(s)) {
            path.add(s);
        }
        return path;
    }
}
