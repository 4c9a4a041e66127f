/*
 * Stand-in for the AdColony 2.x SDK (see AdColony): told of each virtual currency award.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onV4VCResult(boolean success, String name, int amount);
}
