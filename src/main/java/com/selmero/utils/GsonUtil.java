/*
 * An empty utility class with no members.
 */
package com.selmero.utils;

public class GsonUtil {
}
