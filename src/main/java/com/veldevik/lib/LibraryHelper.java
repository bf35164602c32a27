/*
 * Empty abstract class with no members, adding no behavior.
 */
package com.veldevik.lib;

public abstract class LibraryHelper {
}
