/*
 * Declares an empty interface with no methods to implement.
 */
package com.elvator.rmbread;

public interface MarkerInterface {
}
