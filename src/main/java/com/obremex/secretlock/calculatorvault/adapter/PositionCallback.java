package com.obremex.secretlock.calculatorvault.adapter;

/**
 * Reports a selected position back to the caller.
 */
public interface PositionCallback {	
	public void onItemSelected(int pos);
}
