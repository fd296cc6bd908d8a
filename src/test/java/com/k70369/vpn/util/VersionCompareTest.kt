/*
 * Pins isUpdateRequired(current, latest): parts compare as numbers from the left, missing parts
 * count as zero, and a blank latest never asks for an update.
 */
package com.k70369.vpn.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionCompareTest {
    @Test
    fun newerPartAnywhereRequiresUpdate() {
        assertTrue(isUpdateRequired("1.0.9", "1.1"))
        assertTrue(isUpdateRequired("1.2", "1.2.1"))
        // Numeric order, not text: 10 beats 9.
        assertFalse(isUpdateRequired("1.10.0", "1.9.9"))
    }

    @Test
    fun missingPartsCountAsZero() {
        assertFalse(isUpdateRequired("1.2.0", "1.2"))
        assertFalse(isUpdateRequired("1.2", "1.2.0.0"))
    }

    @Test
    fun blankLatestNeverRequiresUpdate() {
        assertFalse(isUpdateRequired("1.0.0", ""))
    }
}
