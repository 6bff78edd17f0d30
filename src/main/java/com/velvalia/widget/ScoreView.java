/*
 * Empty class in the widget package with no fields or methods.
 */
package com.velvalia.widget;

public class ScoreView {
}
