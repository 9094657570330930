/*
 * Checks ObjectConverter's string and integer array conversions: literals with spaces around the
 * braces and items, null input giving null, and an Object[] whose "1" becomes 1 while its null
 * element stays null.
 */
package com.fenvevo.bkrs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** ObjectConverter's array forms: a literal such as {'a','b'} or {1,2}, an Object[], null. */
public class ObjectConverterTest {

    @Test
    public void literalsMayHaveSpacesOutsideTheBraces() throws Exception {
        assertArrayEquals(new String[] { "a", "b" }, ObjectConverter.convertToStrArray(" {'a', 'b'} "));
        assertArrayEquals(new Integer[] { 1, 2 }, ObjectConverter.convertToIntArray(" {1, 2} "));
    }

    @Test
    public void nullStaysNull() throws Exception {
        assertNull(ObjectConverter.convertToStrArray(null));
        assertNull(ObjectConverter.convertToIntArray(null));
        assertArrayEquals(new Integer[] { 1, null }, ObjectConverter.convertToIntArray(new Object[] { "1", null }));
    }
}
