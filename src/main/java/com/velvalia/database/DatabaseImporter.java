/*
 * Declares an empty class with no fields or methods.
 */
package com.velvalia.database;

public class DatabaseImporter {

}
