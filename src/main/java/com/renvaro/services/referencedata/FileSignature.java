/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.renvaro.services.referencedata;

public class FileSignature {
}
