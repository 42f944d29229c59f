package com.pelrivo.humansdk;

/**
 * The module's camera; {@link HKHuman} holds one per view.
 */
public class HKCamera {
}
