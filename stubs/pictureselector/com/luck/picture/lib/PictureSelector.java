// Stand-in for PictureSelector (com.luck.picture.lib), which no registry here serves in an android.support build:
// picks pictures through the system's picker or camera (see PictureSelectionModel.forResult) and turns the
// answer into local picture files, cropped and compressed as the request asked.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** The last request sent; its settings apply to the answer. */
    static PictureSelectionModel pending;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Picks pictures of the given kind (PictureMimeType.ofImage()) from the device's pictures. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    /** Takes a picture with the camera. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /**
     * The pictures in an OK answer to the last request: the Uris it carries (clip data or data), or else the
     * camera's output. Each comes as a local file, with its cropped and compressed copies as requested.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel request = pending;
        if (request == null) return result;
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
                }
            }
            if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        }
        if (uris.isEmpty() && request.camera && request.cameraOutput != null) uris.add(request.cameraOutput);
        int max = request.selectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, request.maxSelectNum);
        Context context = request.activity.getApplicationContext();
        File workDir = new File(context.getCacheDir(), "picture_selector");
        workDir.mkdirs();
        for (int i = 0; i < uris.size() && result.size() < max; i++) {
            String path = localPath(context, uris.get(i), workDir);
            if (path == null) continue;
            LocalMedia media = new LocalMedia(path);
            String used = path;
            if (request.enableCrop && request.aspectRatioX > 0 && request.aspectRatioY > 0) {
                String cut = centreCrop(path, request.aspectRatioX, request.aspectRatioY, workDir);
                if (cut != null) {
                    media.setCutPath(cut);
                    media.setCut(true);
                    used = cut;
                }
            }
            if (request.compress && new File(used).length() > request.minimumCompressSizeKb * 1024L) {
                String compressed = writeJpeg(BitmapFactory.decodeFile(used), request.compressQuality, workDir);
                if (compressed != null) {
                    media.setCompressPath(compressed);
                    media.setCompressed(true);
                }
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(used, bounds);
            media.setWidth(Math.max(0, bounds.outWidth));
            media.setHeight(Math.max(0, bounds.outHeight));
            result.add(media);
        }
        return result;
    }

    /** A file path for the Uri: a file Uri's own path, or a copy of a content Uri's data. */
    private static String localPath(Context context, Uri uri, File workDir) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = uri.getLastPathSegment() == null ? "picture" : uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_");
        File copy = new File(workDir, System.nanoTime() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** The middle part of the picture with aspect ratio x:y, written as JPEG; null if it can't be read. */
    private static String centreCrop(String path, int x, int y, File workDir) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * y / x);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * x / y);
        }
        Bitmap cut = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
        return writeJpeg(cut, 100, workDir);
    }

    private static String writeJpeg(Bitmap bitmap, int quality, File workDir) {
        if (bitmap == null) return null;
        File file = new File(workDir, "IMG_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
