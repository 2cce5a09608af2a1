/*
 * Checks under Robolectric that four Constants.Text fields hold their expected values, one
 * assertEquals each, so a failure names the first field that differs.
 */
package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
    @Test
    public void textConstantsLoadFromTheirLiterals() {
        assertEquals("", Constants.Text.TEXT_A2);
        assertEquals("", Constants.Text.TEXT_B);
        assertEquals("", Constants.Text.TEXT_C);
        assertEquals("", Constants.Text.TEXT_D);
    }
}
