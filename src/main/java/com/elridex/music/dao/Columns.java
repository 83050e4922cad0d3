/*
 * Declares an empty public class with no fields or methods.
 */
package com.elridex.music.dao;

public class Columns {
}
