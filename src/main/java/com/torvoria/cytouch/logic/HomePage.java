/*
 * Declares the HomePage class, which has no fields or methods.
 */
package com.torvoria.cytouch.logic;

public class HomePage {
}
