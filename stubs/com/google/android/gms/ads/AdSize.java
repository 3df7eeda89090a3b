// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads); g is the banner size the code asks for.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize g = new AdSize();
}
