/*
 * Empty interface with no members, so implementing it requires nothing.
 */
package com.elvator.rmbread;

public interface Placeholder {

}
