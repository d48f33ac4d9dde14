/*
 * A screen's view side, which receives its presenter of type T through setPresenter.
 */
package com.cymevo.muds;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
