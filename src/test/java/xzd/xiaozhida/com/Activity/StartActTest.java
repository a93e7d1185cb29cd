/*
 * Launches the start screen as the launcher would and drives its privacy dialog. Agreeing must
 * store agreement "0" and start account entry. Refusing must call System.exit(0), which the test
 * catches with a SecurityManager whose checkExit records the code and throws, so the test JVM
 * keeps running; the earlier manager is put back afterwards.
 */
package xzd.xiaozhida.com.Activity;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.PrivacyDialog;
import app.util.PrefsHelper;
import xzd.xiaozhida.com.AppTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartActTest extends AppTestBase {

    private StartAct start;

    /** The launcher's first screen shows the privacy terms until they are agreed to. */
    private Dialog startAndGetTerms() {
        start = launch(StartAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof PrivacyDialog && terms.isShowing());
        return terms;
    }

    @Test
    public void agreeingStoresTheConsentAndGoesOnToAccountEntry() {
        startAndGetTerms().findViewById(R.id.agree_button).performClick();
        // The default "1" makes a missing key fail this check rather than pass it.
        assertEquals("0", PrefsHelper.get("agreement", "1"));
        next(start, EnterAccountActivity.class);
    }

    @SuppressWarnings("removal")
    @Test
    public void refusingEndsTheApp() {
        Dialog terms = startAndGetTerms();
        SecurityManager before = System.getSecurityManager();
        // This is an array so the anonymous manager can write to it; -1 stays if exit is never
        // called.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission check passes while this manager is installed,
            // including the later call that restores the previous one.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            terms.findViewById(R.id.refuse_button).performClick();
        } catch (SecurityException expected) {
            // the app called System.exit
        } finally {
            // Restored in finally so later tests never run under the exit-blocking manager.
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
    }
}
