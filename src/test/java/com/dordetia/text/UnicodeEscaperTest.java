package com.dordetia.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnicodeEscaperTest {

    @Test
    public void ordinaryTextRoundTrips() {
        assertEquals("©", UnicodeEscaper.toHalfWidth("©"));
        assertEquals("Ωmega", UnicodeEscaper.toHalfWidth("Ωmega"));
        assertEquals("ABC 1", UnicodeEscaper.toHalfWidth("ＡＢＣ １"));
        assertEquals("｡ｱ", UnicodeEscaper.toHalfWidth("｡ｱ"));
        assertEquals("\\user\\", UnicodeEscaper.toHalfWidth("\\user\\"));
        assertEquals("Ā中Ωmega", UnicodeEscaper.normalizeUnicode("Ā中Ωmega"));
        assertEquals("back\\slash x\\", UnicodeEscaper.normalizeUnicode("back\\slash x\\"));
    }
}
