/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.elridex.music.dao;

public class ReUseData {
}
