package com.elvator.support.net;

/**
 * Marks the dialogs that run a request and report its result code.
 */
public interface IRC {
}
