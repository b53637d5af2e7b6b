// Stand-in for the FreeMyCard SDK's FreeMyCardNotifier: the outcome of a mission submission.
package com.freemycard;

public interface FreeMyCardNotifier {
	void connectSuccess();

	void connectFailure();
}
