package com.welmedex.kfc.model;

/**
 * One slide of an image slider: its id and its image under "links".
 */
public class SlideImage {
}
