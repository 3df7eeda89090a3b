package com.google.firebase.heartbeatinfo;

/**
 * Marker for components that consume heartbeats; the heartbeat component asks for the set of them.
 */
public interface HeartBeatConsumer {
}
