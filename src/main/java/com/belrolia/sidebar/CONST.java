package com.belrolia.sidebar;

/**
 * The app's shared constants. The built classes that implement it read none of them, so it holds
 * none; the old classes left out of the build name others.
 */
public interface CONST {
}
