/*
 * Single no-argument callback, invoked once some piece of work has finished.
 */
package com.belrolia.sidebar.callback;

public interface Callback {
    void onComplete();
}
