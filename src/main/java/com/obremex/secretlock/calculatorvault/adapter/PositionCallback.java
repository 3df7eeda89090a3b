package com.obremex.secretlock.calculatorvault.adapter;

/**
 * Reports the number of selected items back to the caller.
 */
public interface PositionCallback {	
	public void onItemSelected(int selectedCount);
}
