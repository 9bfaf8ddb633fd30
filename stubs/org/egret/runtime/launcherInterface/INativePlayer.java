/*
 * Stand-in for the Egret Native runtime's launcher interface (the real runtime is not available here):
 * only the callback type that the game shell registers.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
