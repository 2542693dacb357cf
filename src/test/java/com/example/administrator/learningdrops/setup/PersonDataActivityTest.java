/*
 * Robolectric tests of the profile screen, run against a local ApiServer that each test starts and
 * stops. A test signs in, opens PersonDataActivity and waits for the nickname, which marks the
 * profile as loaded. It then clicks rows and checks the started intents, the toasts and what the
 * server stored. Persistence is shown by opening a second activity after a change, or by reading
 * the profile and the uploaded avatar through Screens.
 */
package com.example.administrator.learningdrops.setup;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.TestSupport;
import com.example.administrator.learningdrops.act.other.OtherActivity;
import com.example.administrator.learningdrops.act.setup.MyBankCardActivity;
import com.example.administrator.learningdrops.act.setup.PersonDataActivity;
import com.example.administrator.learningdrops.act.setup.frg.IDAutFragment;
import com.example.administrator.learningdrops.act.setup.frg.ModifyNicknameFragment;
import com.example.administrator.shawbeframe.act.ModuleFragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonDataActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen and waits until the profile is shown. */
    private PersonDataActivity open() throws Exception {
        // The activity is built only after TestSupport.signIn, which every caller runs first.
        final PersonDataActivity activity = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
        final TextView nickname = activity.findViewById(R.id.txv_nickname);
        // An empty nickname means the profile request has not returned yet. For a rejected token
        // this wait never ends, which is why the bad-token test does not use open().
        TestSupport.waitUntil(() -> nickname.getText().length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredProfileAndOpensItsScreens() throws Exception {
        TestSupport.signIn(1, "token-user-1");
        PersonDataActivity activity = open();
        assertEquals("小明", text(activity, R.id.txv_nickname));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_male)).isChecked());
        assertEquals("1990-05-20", text(activity, R.id.txv_birthday));

        // Each getNextStartedActivity() call removes the intent it returns, so the three checks
        // see the nickname, identity and bank-card starts in click order.
        TestSupport.click(activity.findViewById(R.id.rel_nickname));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ModifyNicknameFragment.class.getName(), intent.getStringExtra(ModuleFragmentActivity.FRAGMENT_NAME));
        TestSupport.click(activity.findViewById(R.id.txv_my_identity_authentication));
        assertEquals(IDAutFragment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getStringExtra(ModuleFragmentActivity.FRAGMENT_NAME));
        TestSupport.click(activity.findViewById(R.id.txv_my_bank));
        assertEquals(MyBankCardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sexAndBirthdayChangesAreStored() throws Exception {
        TestSupport.signIn(1, "token-user-1");
        PersonDataActivity activity = open();
        // Checking the radio button is itself the save; the toast confirms that the server
        // accepted it.
        TestSupport.click(activity.findViewById(R.id.rb_female));
        TestSupport.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // The toast is reset so the next wait cannot be satisfied by the toast left from the sex
        // change.
        ShadowToast.reset();
        TestSupport.click(activity.findViewById(R.id.rel_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker must not offer dates after now, so its maxDate has to be no later than the
        // current time.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        // DatePicker months count from 0, so (2000, 0, 7) is 7 January 2000 and is shown as
        // 2000-01-07.
        picker.updateDate(2000, 0, 7);
        TestSupport.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The label changes at once on the positive click, before the server answers. The toast
        // that follows confirms the save.
        assertEquals("2000-01-07", text(activity, R.id.txv_birthday));
        TestSupport.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh activity loads the profile from the server again, so these checks pass only if
        // both changes were stored.
        PersonDataActivity again = open();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_female)).isChecked());
        assertEquals("2000-01-07", text(again, R.id.txv_birthday));
    }

    @Test
    public void anAlbumImageIsCompressedUploadedAndStoredAsTheAvatar() throws Exception {
        TestSupport.signIn(1, "token-user-1");
        // Storage permission is granted before the screen opens, so the album path does not stop
        // on a permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonDataActivity activity = open();
        TestSupport.click(activity.findViewById(R.id.imv_head_picture));
        TestSupport.click(TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        // The album choice starts an activity for a result. Its intent is kept so the result can
        // be delivered back below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File image = new File(activity.getFilesDir(), "picked.png");
        // The picked image is 400 wide, well above the 108 the stored avatar is checked for, so a
        // passing test shows the upload was scaled down.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowToast.reset();
        // receiveResult passes the file Uri into the activity's result handling, as the album app
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        TestSupport.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // The profile now points at the uploaded file, which is fetched by its full URL to check
        // what was stored.
        String avatar = Screens.post("user/info", "{\"token\":\"token-user-1\"}").getString("avatar");
        assertTrue(avatar, avatar.contains("/files/upload/"));
        // The stored avatar is the picked image compressed to the screen's limits (108px, 32 kB).
        byte[] stored = Screens.get(avatar);
        android.graphics.Bitmap shown = android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(108, shown.getWidth());
        assertTrue(shown.getHeight() <= 108 && stored.length <= 32 * 1024);
    }

    @Test
    public void aBadTokenShowsTheServerMessage() throws Exception {
        // open() is not used because the nickname never fills for a rejected token; the server's
        // message arrives as a toast instead.
        TestSupport.signIn(1, "bad-token");
        Robolectric.buildActivity(PersonDataActivity.class).setup();
        TestSupport.waitUntil(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
