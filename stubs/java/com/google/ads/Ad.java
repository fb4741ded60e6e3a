/*
 * STAND-IN for the AdMob SDK's Ad (com.google.ads): no ad network is reached here.
 */
package com.google.ads;

public interface Ad {
}
