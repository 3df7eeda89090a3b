/*
 * Declares an empty interface that adds no methods to implementers.
 */
package com.obremex.secretlock.calculator.applock;

public interface ServiceMarker {
}
