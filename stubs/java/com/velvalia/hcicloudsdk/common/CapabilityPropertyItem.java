package com.velvalia.hcicloudsdk.common;

/**
 * Stand-in for the engine SDK's CapabilityPropertyItem, which can't be had here: one property of a
 * licensed capability. The game only holds it in a list.
 */
public class CapabilityPropertyItem {
}
