package com.velvalia.hcicloudsdk.common.hwr;

/**
 * Stand-in for the handwriting engine SDK's HwrPenScriptResultItem, which can't be had here: one
 * piece of brush drawing. The game only holds it in a list.
 */
public class HwrPenScriptResultItem {
}
