/*
 * Stand-in for the AdColony 2.x SDK (see AdColony): told when a video starts and finishes.
 */
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
    void onAdColonyVideoStarted();

    void onAdColonyVideoFinished();
}
