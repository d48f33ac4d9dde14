package com.cymevo.muds.util.hsm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The transitions MudHsm rests on, with the order of their entry and exit actions. The tree:
 * top - a - a1 - a11, top - a - a2, top - b.
 */
public class QHsmTest {

    /**
     * These values must differ from ENTRY_SIG and EXIT_SIG. The handler tests those first, so an
     * equal value would be taken as an entry or exit.
     */
    static final int GO_A2 = 4;
    static final int GO_B = 5;
    static final int GO_A = 6;
    static final int GO_SELF = 7;
    static final int GO_A11 = 8;
    static final int PING = 9;

    static class Machine extends QHsm {
        final List<String> log = new ArrayList<>();

        /**
         * Each state handles one transition signal. A null parent makes top its parent.
         */
        final QState a = state("a", null, GO_B);
        final QState a1 = state("a1", a, GO_A2);
        final QState a11 = state("a11", a1, GO_A);
        final QState a2 = state("a2", a, GO_SELF);
        final QState b = state("b", null, GO_A11);

        /**
         * The handler returns null when it handles an event, and its parent to pass the event up.
         */
        QState state(final String name, final QState parent, final int sig) {
            return new QState() {
                @Override
                public QState handler(QEvent e) {
                    if (e.sig == ENTRY_SIG) {
                        log.add("+" + name);
                    } else if (e.sig == EXIT_SIG) {
                        log.add("-" + name);
                    } else if (e.sig == sig) {
                        log.add(name + ":" + e.sig);
                        // For GO_SELF the target falls to the default, the handling state itself.
                        Q_TRAN(target(e.sig, this));
                    } else if (e.sig == PING && "a".equals(name)) {
                        log.add("a:ping");
                    } else {
                        return parent == null ? top : parent;
                    }
                    return null;
                }
            };
        }

        QState target(int sig, QState self) {
            switch (sig) {
                case GO_A2:
                    return a2;
                case GO_B:
                    return b;
                case GO_A:
                    return a;
                case GO_A11:
                    return a11;
                default:
                    return self;
            }
        }

        @Override
        public void init(QEvent e) {
            // The machine starts straight in a11. Its ancestors must still be entered, outermost
            // first.
            init_tran(a11);
        }

        /**
         * Returns and clears the log, so each assertion sees only the actions since the last take.
         */
        List<String> take() {
            List<String> taken = new ArrayList<>(log);
            log.clear();
            return taken;
        }
    }

    @Test
    public void initialTransitionEntersFromTheOutermostState() {
        Machine m = new Machine();
        m.init(null);
        assertEquals(Arrays.asList("+a", "+a1", "+a11"), m.take());
    }

    @Test
    public void transitionsExitUpToTheCommonAncestorAndEnterDownToTheTarget() {
        Machine m = new Machine();
        m.init(null);
        // Drops the entries logged by init.
        m.take();

        // handled by a1 while a11 is current: exits a11 first, then a1; a stays
        m.dispatch(new QEvent(GO_A2));
        // a1 handles the event, but the exits begin at the current state a11.
        assertEquals(Arrays.asList("a1:4", "-a11", "-a1", "+a2"), m.take());

        // to itself: leaves and comes back
        m.dispatch(new QEvent(GO_SELF));
        assertEquals(Arrays.asList("a2:7", "-a2", "+a2"), m.take());

        // handled by the parent a: up to top, then into b
        m.dispatch(new QEvent(GO_B));
        // The common ancestor of a2 and b is top, so a is left as well.
        assertEquals(Arrays.asList("a:5", "-a2", "-a", "+b"), m.take());

        // across the tree into a nested state
        m.dispatch(new QEvent(GO_A11));
        // a and a1 are entered on the way to a11, outermost first.
        assertEquals(Arrays.asList("b:8", "-b", "+a", "+a1", "+a11"), m.take());

        // to the handling state's own ancestor: only exits
        m.dispatch(new QEvent(GO_A));
        // The target a encloses a11 and is neither exited nor entered.
        assertEquals(Arrays.asList("a11:6", "-a11", "-a1"), m.take());
    }

    @Test
    public void anEventGoesUpToTheFirstStateThatHandlesIt() {
        Machine m = new Machine();
        m.init(null);
        m.take();

        m.dispatch(new QEvent(PING));
        // No state handles 42. It reaches top and leaves nothing in the log.
        m.dispatch(new QEvent(42));
        assertEquals(Arrays.asList("a:ping"), m.take());
    }
}
