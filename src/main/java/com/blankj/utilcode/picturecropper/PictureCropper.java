/*
 * Lets an AppCompat screen capture a photo or pick an image, optionally crop it to a square, and
 * report the resulting file path to a CropCallback. Each external activity is launched through a
 * headless retained TakePhotoFragment, which forwards results back to onActivityResult; request
 * code 10 is picking, 11 is camera capture and 12 is cropping. A picked image is first copied on a
 * background task into avatarFile, so that the camera and pick paths both crop from photoUri. The
 * observer registered on the host activity deletes the cache files when that activity is
 * destroyed.
 */
package com.blankj.utilcode.picturecropper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.Unit;

public class PictureCropper implements LifecycleObserver, ActivityResultListener {

    /**
     * Created lazily by getPhotoFragment, so no fragment transaction happens until something is
     * launched.
     */
    private TakePhotoFragment photoFragment;

    /**
     * Shareable URI for avatarFile; it is the camera output target and also the crop source.
     */
    private Uri   photoUri;
    private File  avatarFile;
    private File  cropFile;
    private Context   context;
    private FragmentManager   fragmentManager;
    /**
     * Position in the list of activities that can handle the crop intent; it only grows, one step
     * per crop cancellation, and is never reset, so later crops keep the last cropper tried.
     */
    private int     resolverIndex = 0;
    /**
     * Passed as outputX/outputY only when fixedSize is set.
     */
    private int     outputWidth   = 200;
    private int     outputHeight  = 200;
    private boolean cropEnabled   = true;
    private boolean fixedSize     = true;
    private CropCallback callback;

    /**
     * A null callback falls back to the fragment itself when it implements CropCallback; otherwise
     * results are silently dropped. initFragmentManager throws if no AppCompat activity can be
     * found.
     */
    public PictureCropper(Fragment fragment, CropCallback callback) {
        this.context = fragment.getActivity();
        if (callback != null) {
            this.callback = callback;
        } else if (fragment instanceof CropCallback) {
            this.callback = (CropCallback) fragment;
        }

        this.initFragmentManager();
        this.initCacheFiles();
    }

    @SuppressLint("NewApi")
    private String getPathFromUri(final Uri uri) {
        boolean       isKitKat = Build.VERSION.SDK_INT >= 19;
        if (isKitKat && DocumentsContract.isDocumentUri(this.context, uri)) {
            if (this.isExternalStorageDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else {
                String docId;
                if (this.isDownloadsDocument(uri)) {
                    docId = DocumentsContract.getDocumentId(uri);
                    // A "raw:" prefix means the ID already holds the path.
                    if (docId.startsWith("raw:")) {
                        return docId.replaceFirst("raw:", "");
                    }

                    // Otherwise the ID must be numeric; a parse or query failure yields null
                    // rather than propagating.
                    try {
                        return this.queryDataPath(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                if (this.isMediaDocument(uri)) {
                    docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    docId = split[0];
                    Uri contentUri = null;
                    if ("image".equals(docId)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(docId)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(docId)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    // An unknown media type leaves contentUri null when it is passed to the query.
                    return this.queryDataPath(contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // These two authorities are not queried; the last path segment is returned as the
                // path.
                if (this.isGooglePhotosDocument(uri) || this.isGoogleDriveDocument(uri)) {
                    return uri.getLastPathSegment();
                }

                return this.queryDataPath(uri, null, null);
            }

            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        return null;
    }

    /**
     * The listener is set again on an existing fragment because a retained instance may still
     * point to an earlier cropper. commitNow adds the fragment synchronously, so
     * startActivityForResult can be called on it right away.
     */
    private TakePhotoFragment findOrAddFragment(FragmentManager manager) {
        Fragment fragment = manager.findFragmentByTag("TakePhotoFragment");
        if (fragment == null) {
            TakePhotoFragment newFragment = new TakePhotoFragment();
            fragment = newFragment;
            newFragment.setResultListener(this);
            manager.beginTransaction().add(fragment, "TakePhotoFragment").commitNow();
        } else {
            try {
                ((TakePhotoFragment) fragment).setResultListener(this);
                if (!fragment.isAdded()) {
                    manager.beginTransaction().add(fragment, "TakePhotoFragment").commitNow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (TakePhotoFragment) fragment;
    }

    /**
     * Reads the "_data" column of the first row; it returns null when the query gives no cursor or
     * no rows. It throws if the column is absent. The cursor is closed in every case.
     */
    private String queryDataPath(final Uri uri, final String selection, final String[] selectionArgs) {
        String[] projection = new String[]{"_data"};
        Cursor   cursor = null;

        String path;
        try {
            cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return path;
    }

    private TakePhotoFragment getPhotoFragment() {
        if (this.photoFragment == null) {
            this.photoFragment = this.findOrAddFragment(this.fragmentManager);
        }

        return this.photoFragment;
    }

    /**
     * From API 24 a FileProvider URI under this package's ".utilcode.provider" authority is used;
     * older versions get a plain file URI.
     */
    private Uri getUriForFile(final File file) {
        return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".utilcode.provider", file) : Uri.fromFile(file);
    }

    /**
     * Both files live in the external cache "share" folder with a millisecond timestamp prefix;
     * only the shared parent folder is created here, and the files themselves are written by the
     * camera, the copy task or the cropper.
     */
    private void initCacheFiles() {
        this.avatarFile = new File(this.context.getExternalCacheDir() + "/share/" + System.currentTimeMillis() + "avatarImage.jpg");
        this.cropFile = new File(this.context.getExternalCacheDir() + "/share/" + System.currentTimeMillis() + "avatarImageCrop.jpg");
        FileUtils.createOrExistsDir(this.avatarFile.getParentFile());
        this.photoUri = this.getUriForFile(this.avatarFile);
    }

    /**
     * It prefers the constructor's activity and falls back to the top activity. The same
     * activity's lifecycle is observed, so cleanTempFiles follows whichever host supplied the
     * manager.
     */
    private void initFragmentManager() {
        Context host;
        if (this.context instanceof AppCompatActivity) {
            host = this.context;
            this.fragmentManager = ((AppCompatActivity) host).getSupportFragmentManager();
            ((AppCompatActivity) this.context).getLifecycle().addObserver(this);
        }

        if (this.fragmentManager == null) {
            host = ActivityUtils.getTopActivity();
            if (host instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) host;
                this.fragmentManager = activity.getSupportFragmentManager();
                activity.getLifecycle().addObserver(this);
            }
        }

        if (this.fragmentManager == null) {
            throw new RuntimeException("can't find SupportFragmentManager...");
        }
    }

    private boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private boolean isGoogleDriveDocument(final Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority()) || "com.google.android.apps.docs.storage.legacy"
                .equals(uri.getAuthority());
    }

    private boolean isGooglePhotosDocument(final Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    private boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns a Kotlin Unit only to fit the callback type passed to PermissionCompat; the value is
     * always null.
     */
    private Unit handleGetContentResult(final Intent data) {
        this.copyPickedImage(data);
        return null;
    }

    /**
     * When cropping is on, it crops from photoUri with the current resolverIndex; otherwise it
     * reports avatarFile's path if that file exists.
     */
    private void notifyCropResult() {
        CropCallback listener;
        if (this.cropEnabled) {
            this.startCrop(false);
        } else {
            if (this.avatarFile != null && this.avatarFile.exists() && (listener = this.callback) != null) {
                listener.onImageCropped(this.avatarFile.getPath());
            }

        }
    }

    /**
     * Resolves the picked URI to a canonical file and copies it into avatarFile in the background.
     * When the copy finishes, notifyCropResult runs, so cropping starts only after the copy
     * completes. An unresolvable path or a canonicalisation failure ends the flow without a
     * callback.
     */
    private void copyPickedImage(final Intent data) {
        String path = this.getPathFromUri(data.getData());
        if (path == null) {
            return;
        }
        File file;
        try {
            file = new File(path).getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (this.isInsideAppDataDir(file)) {
            return;
        }
        (new CopyAndCropTask(() -> this.notifyCropResult())).execute(new File[] {file, this.avatarFile});
    }

    /**
     * Compares canonical paths, and appends the separator before the prefix test, so a data dir
     * "/data/x" rejects "/data/x/f" but not "/data/xy/f". An IOException counts as inside, which
     * blocks the copy.
     */
    private boolean isInsideAppDataDir(final File canonicalFile) {
        try {
            String dataDir = new File(this.context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = canonicalFile.getPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

    public void setCropEnabled(final boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /**
     * The camera writes straight into avatarFile through photoUri; nothing is launched when no app
     * can handle the intent.
     */
    public void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", this.photoUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(2);
        }

        if (intent.resolveActivity(this.context.getPackageManager()) != null) {
            this.getPhotoFragment().startActivityForResult(intent, 11);
        }

    }

    public void pickImage() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        if (intent.resolveActivity(this.context.getPackageManager()) != null) {
            this.getPhotoFragment().startActivityForResult(intent, 10);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 12 && resultCode == 0) {
            this.startCrop(true);
        } else {
            this.dispatchResult(requestCode, resultCode, data);
        }

    }

    /**
     * Runs on ON_DESTROY of the activity observed in initFragmentManager. Errors are only logged,
     * so a failed delete never reaches the host.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cleanTempFiles() {
        try {
            if (this.avatarFile != null && this.avatarFile.exists()) {
                FileUtils.delete(this.avatarFile);
            }

            if (this.cropFile != null && this.cropFile.exists()) {
                FileUtils.delete(this.cropFile);
            }

            FileUtils.delete(new File(this.context.getExternalCacheDir() + "/share"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With tryNextCropper set, it advances resolverIndex before choosing. For example, with three
     * croppers and the index at 0, two cancellations move it to 1 and then 2, and a third stops
     * because 2 >= 3 - 1. The chosen activity is named explicitly on a copy of the intent and is
     * granted access to both the source and output URIs.
     */
    public void startCrop(boolean tryNextCropper) {
        Uri cropUri = this.getUriForFile(this.cropFile);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(this.photoUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        if (this.fixedSize) {
            cropIntent.putExtra("outputX", this.outputWidth);
            cropIntent.putExtra("outputY", this.outputHeight);
        }

        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("output", cropUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);
        int       sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 24) {
            cropIntent.addFlags(2);
            cropIntent.addFlags(1);
            this.context.grantUriPermission("com.android.camera", this.photoUri, 3);
        }

        // Returns without a result or callback when no activity handles the crop action.
        List<ResolveInfo> resolveInfos = this.context.getPackageManager().queryIntentActivities(cropIntent, 0);
        if (resolveInfos.isEmpty()) {
            return;
        }
        Intent targetIntent = new Intent(cropIntent);
        if (tryNextCropper) {
            if (this.resolverIndex >= resolveInfos.size() - 1) {
                return;
            }

            this.resolverIndex++;
        }

        ResolveInfo resolveInfo = resolveInfos.get(this.resolverIndex);
        targetIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        if (sdkInt >= 24) {
            targetIntent.addFlags(2);
            targetIntent.addFlags(1);
            this.context.grantUriPermission(resolveInfo.activityInfo.packageName, this.photoUri, 3);
            this.context.grantUriPermission(resolveInfo.activityInfo.packageName, cropUri, 3);
        }

        if (cropIntent.resolveActivity(this.context.getPackageManager()) != null) {
            this.getPhotoFragment().startActivityForResult(targetIntent, 12);
        }

    }

    @SuppressLint({"WrongConstant"})
    void dispatchResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode != -1) {
            return;
        }
        if (requestCode == 10) {
            if (this.context instanceof Activity) {
                PermissionCompat.requestPermissions(() -> this.handleGetContentResult(data), null, PermissionCompat.storagePermission());
            }
        } else {
            CropCallback listener;
            if (requestCode == 11) {
                this.notifyCropResult();
            } else if (requestCode == 12 && this.cropFile != null && this.cropFile.exists()) {
                listener = this.callback;
                if (listener != null) {
                    listener.onImageCropped(this.cropFile.getPath());
                }
            }
        }
    }

    /**
     * Copies files[0] to files[1] off the main thread; the copy's outcome is not checked, so
     * onFinished runs even if the copy failed.
     */
    public static class CopyAndCropTask extends AsyncTask<File, Void, Void> {

        Runnable onFinished;

        public CopyAndCropTask(Runnable onFinished) {
            this.onFinished = onFinished;
        }

        @Override
        protected Void doInBackground(File... files) {
            FileUtils.copy(files[0], files[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Runnable tmp = this.onFinished;
            if (tmp != null) {
                tmp.run();
            }

        }
    }

    public static interface CropCallback {

        void onImageCropped(String path);
    }

    /**
     * Headless fragment that owns the startActivityForResult calls; retaining the instance keeps
     * it and its listener across configuration changes, so a pending result still reaches the
     * cropper.
     */
    public static class TakePhotoFragment extends Fragment {

        private ActivityResultListener resultListener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ActivityResultListener tmp = this.resultListener;
            if (tmp != null) {
                tmp.onActivityResult(requestCode, resultCode, data);
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setRetainInstance(true);
        }

        public void setResultListener(ActivityResultListener resultListener) {
            this.resultListener = resultListener;
        }
    }
}
