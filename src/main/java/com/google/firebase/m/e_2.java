package com.google.firebase.m;

/**
 * Marker for components that consume heartbeats; the heartbeat component asks for the set of them.
 */
public interface e_2 {
}
