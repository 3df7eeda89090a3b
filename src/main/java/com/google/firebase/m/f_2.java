package com.google.firebase.m;

public interface f_2
{
    a_2 a(final String name);
    
    /**
     * Codes act as bits: SDK 1 and GLOBAL 2 combine to COMBINED 3; g() returns that number.
     */
    public enum a_2
    {
        NONE(0), 
        SDK(1), 
        GLOBAL(2), 
        COMBINED(3);
        
        private final int d;
        
        private a_2(final int d) {
            this.d = d;
        }
        
        public int g() {
            return this.d;
        }
    }
}
