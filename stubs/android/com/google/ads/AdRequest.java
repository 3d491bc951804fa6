/*
 * Stand-in for the ad service's request, which can't be had here: an empty request.
 */
package com.google.ads;

public class AdRequest {
}
