/*
 * Listener through which the SDK caller receives an exit decision as a single boolean flag.
 */
package com.dornebex.sdk.callback;

public interface ExitCallback {
	void onExit(boolean isExit);
}
