package com.google.firebase.heartbeatinfo;

public interface HeartBeatInfo
{
    /**
     * name is the tag whose daily heartbeat is checked. A result of NONE means nothing is due.
     */
    HeartBeat getHeartBeatCode(final String name);
    
    /**
     * Codes act as bits: SDK 1 and GLOBAL 2 combine to COMBINED 3; getCode() returns that number.
     */
    public enum HeartBeat
    {
        NONE(0), 
        SDK(1), 
        GLOBAL(2), 
        COMBINED(3);
        
        private final int code;
        
        private HeartBeat(final int code) {
            this.code = code;
        }
        
        public int getCode() {
            return this.code;
        }
    }
}
