/*
 * Declares an empty class with no fields or methods.
 */
package com.evlador.android.util;

public class HttpResultHandler {

}
