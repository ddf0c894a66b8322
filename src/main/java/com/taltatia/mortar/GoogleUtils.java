/*
 * Static helpers that native game code uses to reach Android and Google Play services: clipboard,
 * memory info, the app set ID, a logcat dump, sharing and the in-app review flow. Most of them use
 * s_activity, so setActivity must be called first. Async results come back through native methods:
 * getHBID_Finished, DumpLogcat_Finished and OnShareFinished. Sharing runs in a set order:
 * ShareText or ShareImage builds a send intent, ShareIntent starts it for a result with a request
 * code, and onActivityResult clears shared images and reports to the native side.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GoogleUtils {
    /**
     * Must run before the other helpers; apart from the share entry points, they use s_activity
     * without a null check.
     */
    public static void setActivity(Activity activity) {
        s_activity = activity;
    }

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int SHARE_IMAGE_RESULT = 8124;
    public static final int SHARE_TEXT_RESULT = 8153;

    /**
     * Any exception is swallowed, so a failed copy is silent.
     */
    public static void CopyToClipboard(String theString) {
        try {
            ClipboardManager clipboard = (ClipboardManager)s_activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData theClip = ClipData.newPlainText("simple text", theString);
            clipboard.setPrimaryClip(theClip);
        } catch (Exception e) {
        }
    }

    /**
     * Available system memory in bytes, as reported by ActivityManager.MemoryInfo.availMem.
     */
    public static long GetMemoryAvailable() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) s_activity.getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Always reports that no consent is needed, and SaveConsentGiven stores nothing.
     */
    public static boolean NeedsConsent() {
        return false;
    }

    public static void SaveConsentGiven() {
    }

    private static Activity s_activity;
    private static final String TAG = "GoogleUtils";

    public static void getHBID() {
        // Async: the native getHBID_Finished receives the ID only from the success listener, and
        // no failure listener is registered.
        AppSet.getClient(s_activity.getApplicationContext())
                .getAppSetIdInfo()
                .addOnSuccessListener(
                        new OnSuccessListener<AppSetIdInfo>() {
                            @Override
                            public void onSuccess(AppSetIdInfo appSetIdInfo) {
                                // This is the ID value.
                                String id = appSetIdInfo.getId();
                                getHBID_Finished(id);
                            }
                        });
    }

    /**
     * Runs on the calling thread and reads the current log buffer with "logcat -d", which prints
     * and exits. It stores the text as a single entry, mytext.txt, in cache/engine/logcat.zip.
     * Errors in either step are printed and skipped, and DumpLogcat_Finished is still called.
     */
    public static void DumpLogcat() {

        StringBuilder log = new StringBuilder();

        try {
            String[] cmd = new String[]{
                    "logcat", "-d"
            };
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 4096);

            String line = "";
            String separator = System.getProperty("line.separator");

            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append(separator);
            }
            bufferedReader.close();
            process.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // FileOutputStream does not create parent directories, so the engine folder must
            // already exist in the cache dir.
            File file = new File(MortarGameActivity.sActivity.getCacheDir(), "engine/logcat.zip");
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
            out.putNextEntry(new ZipEntry("mytext.txt"));
            // Encoded with the platform default charset.
            byte[] bytes = log.toString().getBytes();
            out.write(bytes, 0, bytes.length);
            out.closeEntry();
            Log.d(TAG, "file name " + file.getAbsolutePath());
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DumpLogcat_Finished();
    }

    public static void ShareText(String text, String subject, String title) {
        if (s_activity == null) {
            // Every OnShareFinished call in this class is made while holding NativeGameLib's sync
            // object.
            synchronized (NativeGameLib.GetSyncObj()) {

                OnShareFinished(SHARE_RESULT_FAILURE);
            }
            return;
        }

        Log.i("Activity", "ShareText text:" + text + " subject " + subject);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("text/plain");

        // The title is not shown to the user; ShareIntent uses it as a substring for choosing the
        // target app.
        ShareIntent(shareIntent, title, SHARE_TEXT_RESULT);
    }

    /**
     * Lists the class names of activities that can take a plain-text send, each followed by ";",
     * for example "a.B;c.D;". The string is empty when there are none.
     */
    public static String GetActivities() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "hi");
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfoList = s_activity.getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0);
        String res = "";
        if (!resInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfoList) {
                res += resolveInfo.activityInfo.name;
                res += ";";
            }
        }
        Log.i("Activity", "GetActivities " + res);
        return res;
    }

    /**
     * When activity is non-empty, the first resolved activity whose class name contains it is
     * targeted through setPackage, which limits the intent to that package. Otherwise, or if
     * nothing matches or the lookup throws, a chooser with an empty title opens; returns true only
     * for a direct match.
     */
    public static boolean ShareIntent(Intent intent, String activity, int nResult) {
        Log.i("Activity", "ShareIntent " + activity);
        boolean success = false;
        ActivityInfo activityInfo = null;
        if (activity != null && !activity.isEmpty()) {

            try {

                List<ResolveInfo> resolveInfoList = s_activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    if (resolveInfo.activityInfo.name.contains(activity)) {
                        activityInfo = resolveInfo.activityInfo;
                        Log.i("Activity", "ShareIntent found activity " + activityInfo.applicationInfo.packageName + " " + activityInfo.name);
                        intent.setPackage(activityInfo.applicationInfo.packageName);

                        s_activity.startActivityForResult(intent, nResult);
                        success = true;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (!success) {
            Log.i("Activity", "ShareIntent create chooser");
            // The chooser wraps the original intent, and the result still returns under nResult.
            Intent mIntent = Intent.createChooser(intent, "");
            s_activity.startActivityForResult(mIntent, nResult);
        }
        return success;
    }


    /**
     * Scales by densityDpi / 160. For example, 24dp at 480 dpi gives round(24 × 3) = 72 px.
     */
    public static int convertDpToPixel(float dp) {
        DisplayMetrics displayMetrics = s_activity.getApplicationContext().getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        return (Math.round(dp * (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT)));
    }

    /**
     * Treats a status bar taller than 24dp as a notch. At 480 dpi, a 96 px bar beats 72 px and
     * gives true; if the dimension resource is not found, the height stays 0 and the result is
     * false.
     */
    private static boolean HasNotch() {
        boolean hasNotch = false;
        int statusBarHeight = 0;
        int resourceId = s_activity.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = s_activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }

        Log.i("Activity", "statusBarHeight = " + statusBarHeight + " : " + convertDpToPixel(24));
        if (statusBarHeight > convertDpToPixel(24)) {
            hasNotch = true;
        }
        return hasNotch;
    }

    /**
     * Relative to the cache dir; ShareImage reads from it and onActivityResult empties it.
     */
    private static final String IMAGE_PATH = "engine/share_images";

    // share image
    public static void ShareImage(String imageFile, String text, String subject, String title) {
        if (s_activity == null) {
            synchronized (NativeGameLib.GetSyncObj()) {
                OnShareFinished(SHARE_RESULT_FAILURE);
            }
            return;
        }

        File path = new File(s_activity.getCacheDir(), IMAGE_PATH);
        File imageFilePath = new File(path, imageFile);
        Uri uriToImage = FileProvider.getUriForFile(s_activity, s_activity.getPackageName() + ".AndroidShareFileProvider", imageFilePath);
        Log.i("Activity", "ShareImage text:" + text + " subject " + subject + " uriToImage " + uriToImage);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The content URI goes in EXTRA_STREAM so the receiving app can read the image through the
        // provider.
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        shareIntent.setType("image/*");

        ShareIntent(shareIntent, title, SHARE_IMAGE_RESULT);
    }

    private static native void OnShareFinished(int result);

    /**
     * Result values passed to the native OnShareFinished.
     */
    public static final int SHARE_RESULT_SUCCESS = 1;
    public static final int SHARE_RESULT_FAILURE = 0;

    /**
     * Two async steps: request the review info, then launch the flow with it. Nothing is reported
     * to native code in either case.
     */
    public static void ShowRate() {
        ReviewManager manager = ReviewManagerFactory.create(s_activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener((Task<ReviewInfo> task) -> {
            if (task.isSuccessful()) {
                Log.i("Activity", "ShowRate requestReviewFlos success");
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(s_activity, reviewInfo);
                flow.addOnCompleteListener((result) -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    Log.i("Activity", "ShowRate launchReviewFlow");
                });

            } else {
                Log.i("Activity", "ShowRate requestReviewFlos error");
            }
        });
    }

    /**
     * Every share result, cancel included, is reported to the native side as success; results of
     * other requests are left alone. Files are removed only after an image share, and
     * subdirectories are kept.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Activity", "onActivityResult " + requestCode);
        if (requestCode != SHARE_IMAGE_RESULT && requestCode != SHARE_TEXT_RESULT) {
            return;
        }
        if (requestCode == SHARE_IMAGE_RESULT) {
            if (s_activity != null) {
                File directory = new File(s_activity.getCacheDir(), IMAGE_PATH);
                // Only plain files are deleted, so nested folders and their contents remain.
                if (directory.exists()) {
                    File[] files = directory.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].isDirectory()) {
                            files[i].delete();
                        }
                    }
                }
            }
        }

        // Reported under the same lock that the failure paths in ShareText and ShareImage use.
        synchronized (NativeGameLib.GetSyncObj()) {
            OnShareFinished(SHARE_RESULT_SUCCESS);
        }
    }

    /**
     * Implemented natively; getHBID_Finished receives the app set ID, and DumpLogcat_Finished
     * signals that the dump attempt has ended.
     */
    public static native void getHBID_Finished(String id);
    public static native void DumpLogcat_Finished();

}
