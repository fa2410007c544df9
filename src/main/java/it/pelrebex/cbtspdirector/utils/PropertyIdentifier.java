/*
 * Declares PropertyIdentifier, an empty class with no fields or methods.
 */
package it.pelrebex.cbtspdirector.utils;

public class PropertyIdentifier {
}
