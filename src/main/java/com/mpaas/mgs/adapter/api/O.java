/*
 * Declares a final class with no fields or methods of its own.
 */
package com.mpaas.mgs.adapter.api;

public final class O {
}
