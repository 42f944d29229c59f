/*
 * Names the user interface controls of the page that can be switched on or off.
 */
package com.pelrivo.humansdk;

/**
 * The engine page's user interface controls that {@link HKHuman#setUIoptions} turns on or off;
 * {@link #all} sets every one of them at once.
 */
public enum HumanUIOptions {
    slider,
    tools,
    info,
    reset,
    animation,
    objects,
    all
}
