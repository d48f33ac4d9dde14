/*
 * Event carrying an integer signal, which is 0 when none given.
 */
package com.cymevo.muds.util.hsm;

public class QEvent {

    /** 信号 **/
    public int sig;

    public QEvent() {
        sig = 0;
    }

    public QEvent(int s) {
        sig = s;
    }

}
