/*
 * Declares an empty public class with no fields or methods.
 */
package com.belvora.chemoo;

public class Test {
}
