/*
 * Robolectric tests of the settings screen, with no server needed. One test checks the version
 * label and the cache size the screen shows and then clears. The other checks the link to personal
 * data and signing out, which must empty the session and start the login screen marked as a
 * sign-out.
 */
package com.example.administrator.learningdrops.setup;

import android.content.Intent;
import android.text.format.Formatter;
import android.widget.TextView;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.TestSupport;
import com.example.administrator.learningdrops.act.login.LoginActivity;
import com.example.administrator.learningdrops.act.login.frg.LoginFragment;
import com.example.administrator.learningdrops.act.setup.PersonDataActivity;
import com.example.administrator.learningdrops.act.setup.SetUpActivity;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.shawbeframe.act.ModuleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    @Test
    public void showsVersionAndClearsTheCache() throws Exception {
        // The file is written before the activity is built, so the size shown at creation must
        // already include it.
        File cacheDir = TestSupport.context().getCacheDir();
        // The file sits in a subfolder, so the shown size must count nested files. list() ends up
        // empty only if clearing removes the folder too.
        new File(cacheDir, "sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "sub/a.bin"))) {
            out.write(new byte[5000]);
        }
        SetUpActivity activity = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        final TextView size = activity.findViewById(R.id.txv_clear_cache_num);
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.txv_current_version_name)).getText().toString());
        // The expected text is built with Formatter.formatFileSize for the same 5000 bytes, so the
        // check holds only if the screen formats sizes the same way.
        assertEquals(Formatter.formatFileSize(activity, 5000), size.getText().toString());

        TestSupport.click(activity.findViewById(R.id.rel_clear_cache));
        final android.view.View root = activity.getWindow().getDecorView();
        // Clearing finishes asynchronously with a completion message; only then are the folder and
        // the label checked.
        TestSupport.waitUntil(() -> TestSupport.findText(root, "清理完成") != null);
        assertEquals(0, cacheDir.list().length);
        assertEquals(Formatter.formatFileSize(activity, 0), size.getText().toString());
    }

    @Test
    public void opensPersonalDataAndSignsOut() throws Exception {
        TestSupport.signIn(1, "token-user-1");
        SetUpActivity activity = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        TestSupport.click(activity.findViewById(R.id.txv_personal_data));
        assertEquals(PersonDataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signing out must clear both the token and the user id and then start the login screen.
        TestSupport.click(activity.findViewById(R.id.btn_sign_out));
        assertNull(UserSession.getToken(activity));
        assertNull(UserSession.getUserId(activity));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), login.getStringExtra(ModuleFragmentActivity.FRAGMENT_NAME));
        // The arguments bundle carries isOut set to true, marking this login start as a sign-out.
        assertTrue(login.getBundleExtra(ModuleFragmentActivity.ARGUMENTS).getBoolean("isOut"));
    }
}
