package com.google.firebase.platforminfo;

/**
 * Publishes the user-agent string.
 */
public interface UserAgentPublisher {
    /**
     * DefaultUserAgentPublisher never returns null, but the result may be empty.
     */
    String getUserAgent();
}
