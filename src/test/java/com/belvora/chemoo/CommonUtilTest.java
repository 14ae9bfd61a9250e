/*
 * Checks CommonUtil's phone and password form checks against lists of accepted and rejected
 * samples; each assertion carries its sample (null printed as "null") as the message, so a failure
 * names the input.
 */
package com.belvora.chemoo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvora.chemoo.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The form checks of login, register, find/update password and the mall's exchange form. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWith13To18() {
        for (String ok : new String[]{"13800000001", "15912345678", "18899990000"}) {
            assertTrue(ok, CommonUtil.isPhoneNumberValid(ok));
        }
        // Rejected: null, empty, ten and twelve digits, a second digit of 2 or 9, a first digit of
        // 2, a letter, and spaces.
        for (String bad : new String[]{null, "", "1380000000", "138000000011", "12800000001", "19800000001",
                "23800000001", "1380000000a", "138 0000 0001"}) {
            assertFalse(String.valueOf(bad), CommonUtil.isPhoneNumberValid(bad));
        }
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        for (String ok : new String[]{"123456", "abcDEF", "a1b2c3d4e5f6g7h8"}) {
            assertTrue(ok, CommonUtil.isPasswordValid(ok));
        }
        // Seventeen characters is one over the limit; six Chinese characters have a valid length
        // but are refused.
        for (String bad : new String[]{null, "", "12345", "a1b2c3d4e5f6g7h8i", "abc 123", "abc123!", "密码密码密码"}) {
            assertFalse(String.valueOf(bad), CommonUtil.isPasswordValid(bad));
        }
    }
}
