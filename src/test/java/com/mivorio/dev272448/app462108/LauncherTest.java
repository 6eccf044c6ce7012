package com.mivorio.dev272448.app462108;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The launcher's entries, each kind of section a tap reaches, and the page views screens record. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity launcher;
    private ListView list;

    @Before
    public void startLauncher() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        list = launcher.findViewById(R.id.list);
    }

    @Test
    public void listsEntriesAndStartsActivityEntry() {
        String[] shown = new String[list.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = list.getItemAtPosition(i).toString();
        }
        assertArrayEquals(new String[] {"Audio tracks", "Guide one (PDF)", "Guide two (PDF)",
                "This app in the store", "More apps by the developer"}, shown);

        shadowOf(list).performItemClick(0);
        assertEquals(Audio61224.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pageViewRecordedOnStart() {
        assertTrue(AnalyticsTracker.isAnalyticsEnabled());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log ->
                log.msg.startsWith("event page_view") && log.msg.contains("activity_type=MainActivity")));
    }

    @Test
    public void pdfSectionOpensCopiedAssetInViewer() throws Exception {
        shadowOf(app).checkActivities(true);
        // Robolectric matches filters against the intent's own type and does not ask the provider,
        // so the viewer also takes untyped content URIs.
        registerViewer("pdf.viewer", filter -> filter.addDataType("application/pdf"));
        registerViewer("pdf.viewer", filter -> filter.addDataScheme("content"));

        shadowOf(list).performItemClick(1);

        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("content://com.mivorio.dev272448.app462108/guide_one.pdf"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The viewer reads the copy of the asset through the content URI.
        byte[] asset;
        try (InputStream in = app.getAssets().open("guide_one.pdf")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(new File(app.getFilesDir(), "guide_one.pdf").toPath()));
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(asset, in.readAllBytes());
        }
    }

    @Test
    public void pdfSectionWithoutViewerOffersAdobeInStore() throws Exception {
        shadowOf(list).performItemClick(2);
        Intent adobe = nextStarted();
        assertEquals("com.adobe.reader", adobe.getPackage());
        assertEquals(Uri.parse("content://com.mivorio.dev272448.app462108/guide_two.pdf"), adobe.getData());

        // Adobe Reader is not installed either: a dialog offers its store page.
        shadowOf(app).checkActivities(true);
        registerBrowser();
        shadowOf(list).performItemClick(2);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Adobe Reader", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"),
                nextStarted().getData());
    }

    @Test
    public void storeSectionsSendMarketIntentOrWebLink() throws Exception {
        shadowOf(list).performItemClick(4);
        assertEquals(Uri.parse("market://developer?id=Mivorio"), nextStarted().getData());

        // Nothing handles market links: the web page opens instead.
        shadowOf(app).checkActivities(true);
        registerBrowser();
        shadowOf(list).performItemClick(3);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.mivorio.dev272448.app462108"),
                nextStarted().getData());
    }

    @Test
    public void amazonStoreMapsDetailsLinksOnly() {
        assertEquals("android?p=com.example", MarketHelper.getAmazonAppPath("details?id=com.example"));
        assertEquals("", MarketHelper.getAmazonAppPath("details?id="));
        assertEquals("", MarketHelper.getAmazonAppPath("developer?id=Mivorio"));
    }

    private Intent nextStarted() {
        return shadowOf(launcher).getNextStartedActivity();
    }

    private void registerBrowser() throws Exception {
        registerViewer("web.browser", filter -> {
            filter.addDataScheme("http");
            filter.addDataScheme("https");
        });
    }

    private interface FilterData {
        void add(IntentFilter filter) throws Exception;
    }

    private void registerViewer(String pkg, FilterData data) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName viewer = new ComponentName(pkg, pkg + ".View");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        data.add(filter);
        pm.addIntentFilterForActivity(viewer, filter);
    }
}
