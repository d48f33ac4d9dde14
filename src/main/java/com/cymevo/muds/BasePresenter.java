package com.cymevo.muds;

/**
 * A presenter starts its work when its view subscribes it and ends it on unsubscribe.
 */
public interface BasePresenter {

    /**
     * Called when the view becomes active; the presenter starts its work here.
     */
    void subscribe();

    void unsubscribe();
}
