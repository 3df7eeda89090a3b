/*
 * Holds one intruder capture as three strings (image path, time and app name), which
 * IntruderAdapter reads directly.
 */
package com.obremex.secretlock.calculatorvault.adapter;

public class IntruderRecord
{
	String appName, path, time;
	
	public IntruderRecord() {	}
	
	public IntruderRecord(String imagePath, String date, String appName)
	{
		this.path = imagePath;
		this.appName = appName;
		this.time = date;		
	}
	
	public String getPath()
	{
		return this.path;
	}
}
