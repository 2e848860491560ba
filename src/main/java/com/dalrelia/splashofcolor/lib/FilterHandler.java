/*
 * Empty class with no members.
 */
package com.dalrelia.splashofcolor.lib;

public class FilterHandler {
}
