/*
 * Checks that ResultChecker reports a sign failure for an answer whose RSA signature comes from a
 * freshly generated key.
 */
package com.taldario.android.alipay;

import static org.junit.Assert.assertEquals;

import java.security.KeyPairGenerator;
import android.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pay screen trusts no answer whose signature does not verify against the service's key. */
@RunWith(RobolectricTestRunner.class)
public class ResultCheckerTest {
    @Test
    public void aResultSignedWithAnotherKeyIsFlagged() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        // A new 1024-bit pair is made on each run, so the signing key is unrelated to the one
        // ResultChecker checks against.
        String otherKey = Base64.encodeToString(gen.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        String result = "out_trade_no=\"T2-forged\"&total_fee=\"0.01\"&success=\"true\"";
        // Puts the signed fields inside result={...}, followed by sign_type and the sign value.
        String answer = "resultStatus={9000};memo={};result={" + result + "&sign_type=\"RSA\"&sign=\""
                + Rsa.sign(result, otherKey) + "\"}";
        assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(answer).checkSign());
    }
}
