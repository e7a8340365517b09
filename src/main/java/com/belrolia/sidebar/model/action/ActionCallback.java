/*
 * A one-method callback interface whose implementers supply onDone, which takes no arguments.
 */
package com.belrolia.sidebar.model.action;

public abstract interface ActionCallback {
    public abstract void onDone();
}
