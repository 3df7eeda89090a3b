// Stand-in for c.b.a.a_2.a_3, an unidentified third-party builder that MainActivity creates and calls g() and e() on; it does nothing.
package c.b.a.a_2;

import android.content.Context;

public class a_3 {

	public a_3(Context context) {
	}

	public void g() {
	}

	public void e() {
	}
}
