/*
 * Declares an empty public interface with no methods or constants.
 */
package com.teldezo.electronics;

public interface MyBrowser {}
