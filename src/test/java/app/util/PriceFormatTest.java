/*
 * Checks AppUtils' formatting on exact, rounded and floating-point-noisy inputs.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The amounts the order and pay screens show and send: prices with two decimals, scores and rates with at most one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceFormatTest {

    @Test
    public void pricesAlwaysCarryTwoDecimals() {
        assertEquals("99.50", AppUtils.format2Decimals(99.5));
        assertEquals("298.00", AppUtils.format2Decimals(298.0));
        assertEquals("0.00", AppUtils.format2Decimals(0.0));
        // In double arithmetic, 0.1 + 0.2 - 0.2 is 0.10000000000000003, and the formatter still
        // gives 0.10.
        assertEquals("0.10", AppUtils.format2Decimals(0.1 + 0.2 - 0.2));
        // 1234.567 rounds up at the third decimal to 1234.57.
        assertEquals("1234.57", AppUtils.format2Decimals(1234.567));
    }

    @Test
    public void wholeNumbersDropTheirDecimalsOthersKeepOne() {
        // 2048 / 1024.0 is exactly 2.0, so no decimal is shown.
        assertEquals("2", AppUtils.formatNumber(2048 / 1024.0));
        assertEquals("85", AppUtils.formatNumber(85.0));
        assertEquals("3.5", AppUtils.formatNumber(3.5));
        // 0.88 rounds to one decimal, giving 0.9.
        assertEquals("0.9", AppUtils.formatNumber(0.88));
    }
}
