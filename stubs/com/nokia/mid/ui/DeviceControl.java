package com.nokia.mid.ui;

// Stand-in for Nokia's device API (not served on Maven Central): the phone's backlight.
// MicroEmulator has no backlight, so this does nothing.
public class DeviceControl
{
	public static void setLights( int num, int level )
	{
	}
}
