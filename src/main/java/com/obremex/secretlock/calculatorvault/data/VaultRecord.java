package com.obremex.secretlock.calculatorvault.data;

/**
 * Record handed to PlaceholderStore, which keeps nothing of it.
 */
public class VaultRecord {
}
