/*
 * Declares a public utility class that has no fields or methods.
 */
package com.lornelio.player.util;

public class FileUtils {
}
