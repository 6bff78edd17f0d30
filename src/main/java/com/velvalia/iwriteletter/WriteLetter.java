/*
 * Declares an empty public class with no fields or methods.
 */
package com.velvalia.iwriteletter;

public class WriteLetter {
}
