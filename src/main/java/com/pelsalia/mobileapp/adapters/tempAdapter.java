/*
 * Declares an empty class with no fields or methods.
 */
package com.pelsalia.mobileapp.adapters;

public class tempAdapter {
}
