/*
 * Checks LibSpec through Version values. A minimum of 2.9.5 accepts 2.9.5 and 2.10.0 but rejects
 * 2.9.4, 3.0.0 and null. An exact 2.9.5 rejects 2.9.6. moreStrict picks the exact spec over a
 * 2.1.0 minimum, and gives null for an exact 2.9.5 against a minimum of major 3.
 */
package com.veldetia.eventlink.persistence.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veldetia.eventlink.common.Version;

import org.junit.Test;

/**
 * Library dependencies: a minimum version within the same major, or an exact version.
 */
public class LibSpecTest {

    @Test
    public void minimumAcceptsSameMajorFromMinimumUp() {
        LibSpec spec = new LibSpec("lib", 2, 9, 5, false);
        assertTrue(spec.isSatisfiedBy(new Version(2, 9, 5)));
        assertTrue(spec.isSatisfiedBy(new Version(2, 10, 0)));
        assertFalse(spec.isSatisfiedBy(new Version(2, 9, 4)));
        // Another major fails even though it is above the minimum.
        assertFalse(spec.isSatisfiedBy(new Version(3, 0, 0)));
        assertFalse(spec.isSatisfiedBy(null));
    }

    @Test
    public void exactNeedsEqualVersionAndIsStricter() {
        LibSpec exact = new LibSpec("lib", 2, 9, 5, true);
        LibSpec minimum = new LibSpec("lib", 2, 1, 0, false);
        assertTrue(exact.isSatisfiedBy(new Version(2, 9, 5)));
        assertFalse(exact.isSatisfiedBy(new Version(2, 9, 6)));
        assertSame(exact, LibSpec.moreStrict(minimum, exact));
        assertNull(LibSpec.moreStrict(exact, new LibSpec("lib", 3, 0, 0, false)));
    }
}
