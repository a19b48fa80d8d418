/*
 * Tests the intents the app starts for email feedback, store rating and image sharing, read back
 * through Robolectric's shadow activity and package manager. Each helper is tried both without and
 * with something able to handle it. No mail app gives a toast and starts nothing, while a
 * registered mailto activity gives a chooser that wraps the email intent. Sharing needs an
 * existing file, exposes it as a content URI with a read grant, and shows a toast when no
 * component accepts the chooser.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntentJobsTest {

    @Test
    public void sendEmailOpensAChooserOrToastsWithoutAMailApp() throws Exception {
        AppActivity activity = TestApp.launch();
        // Nothing resolves a mailto intent yet, so no activity is started and a toast is shown
        // instead.
        JniHelper.SendEmail();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Open email client failed!", ShadowToast.getTextOfLatestToast());

        // The component needs ACTION_SENDTO, the mailto scheme and the default category together
        // before the implicit email intent resolves to it.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        JniHelper.SendEmail();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@sudoku-app.example", email.getDataString());
        assertEquals("SudokuPuzzle-android-feedback-1.1.0-10", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateUsOpensTheStorePage() throws Exception {
        AppActivity activity = TestApp.launch();
        JniHelper.RateUS();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The package is set explicitly, so the intent targets the store app itself.
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.yunbu.sudoku.puzzle"),
                intent.getData());
    }

    @Test
    public void shareJigsawImageSharesAContentUriWithReadGrants() throws Exception {
        AppActivity activity = TestApp.launch();
        File image = new File(activity.getFilesDir(), "jigsaw/book1.png");
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile());

        // A path that does not exist starts nothing.
        JniHelper.ShareJigsawImage(new File(activity.getFilesDir(), "missing.png").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());

        JniHelper.ShareJigsawImage(image.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The file is exposed through the app's provider as a content URI, never as a file path.
        assertEquals("content://com.yunbu.sudoku.puzzle.provider/files/jigsaw/book1.png", uri.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((share.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Robolectric now refuses to start an activity that nothing resolves, and the test expects
        // a toast rather than a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JniHelper.ShareJigsawImage(image.getPath());
        assertEquals("Can't find share component", ShadowToast.getTextOfLatestToast());
    }
}
