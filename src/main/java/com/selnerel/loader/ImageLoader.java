/*
 * Turns an image URL plus an ImageConfig into a Bitmap by overriding processBitmap from
 * ImageWorker. When the config has a nonzero size, the image is first saved to a file through an
 * ImageCache, or read from an existing file. It is then decoded with subsampling near the target
 * size, optionally turned upright, and center-cropped to the config's aspect ratio. Otherwise the
 * HTTP stream is decoded directly and no file is written. Each step appends to one StringBuilder,
 * which is written out as a single log line at the end.
 */
package com.selnerel.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.daltanor.payment.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader extends ImageWorker {
    private static final String TAG = "ImageLoader";
    public static final String HTTP_CACHE_DIR = "pics";


    public ImageLoader(final Context context) {
        super(context);
        init(context);
        // The cache supplies mImageCache, which downloadBitmap uses for file paths and lookups,
        // and it stores files under the "pics" name.
        setImageCache(new ImageCache(context, HTTP_CACHE_DIR));
    }


    private void init(final Context context) {
        checkConnection(context);
    }

    private void checkConnection(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A missing or disconnected network only produces a toast and a log line; construction and
        // later loads go on regardless.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Toast.makeText(context, "No network connection found.", Toast.LENGTH_LONG).show();
            LOG("checkConnection - no connection found");
        }
    }

    @Override
    protected Bitmap processBitmap(String url, ImageConfig config) {
        LOG("processBitmap:" + url);
        // An empty URL or a null config returns null before any network work.
        if (TextUtils.isEmpty(url) || config == null) {
            return null;
        }
        ImgUtils.disableConnectionReuseIfNecessary();
        Bitmap bitmap = null;
        StringBuilder log = new StringBuilder();
        // Any exception inside the try is caught and recorded in the log, and the method then
        // returns whatever bitmap was assigned before the failure, possibly null.
        try {
            if (config.needResize()) {
                // A URL's file is reused from the cache when present, so only its first load
                // reaches the network; null means the download failed.
                File f = downloadBitmap(url, log);
                if (f != null) {
                    bitmap = decodeScaleBitmapFromFile(f.toString(), config.getWidth(), config.getHeight(), log);
                    log.append(" 缩放后[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
                    if (bitmap != null) {
                        if (config.isRotate()) {
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                // A landscape result is rotated by -90, which under rotate's
                                // clockwise convention is counterclockwise, making it portrait.
                                bitmap = rotate(bitmap, -90);
                                log.append(" 旋转后[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
                            }
                        }
                        //如果宽度小于固定宽度，则整个图高度过高了，所以取最小值为基准
                        int confWidth = config.getWidth();
                        int bmWidth = bitmap.getWidth();
                        // calcWidth is the width the config's aspect ratio allows at the bitmap's
                        // current height.
                        int calcWidth = bitmap.getHeight() * config.getWidth() / config.getHeight();
                        //裁剪宽度（从宽度、高度、 比例3个值 取小） = 算出的最小缩放宽度，1，原设定宽度，2，实际图片缩放后的宽度
                        int cutWidth = Math.min(confWidth, Math.min(bmWidth, calcWidth));
                        // Example: config 100x200 and bitmap 80x120 give calcWidth = 120*100/200 =
                        // 60, cutWidth = min(100, 80, 60) = 60 and cutHeight = 200*60/100 = 120, a
                        // 60x120 area with the config's ratio that fits inside the bitmap.
                        int cutHeight = config.getHeight() * cutWidth / config.getWidth();
                        log.append(" tgt[w1:" + confWidth + " w2:" + bmWidth + " w3:" + calcWidth + " w:" + cutWidth + " h:" + cutHeight + "]");
                        if (config.needCut()) {
                            // extractThumbnail scales and center-crops to cutWidth x cutHeight;
                            // with OPTIONS_RECYCLE_INPUT it recycles the prior bitmap, so only the
                            // returned one may be used.
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, cutWidth, cutHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }
                        log.append(" 裁剪后[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "] ");
                    }
                }
            } else {
                log.append("onLine ");
                // Without a target size nothing is written to the cache, and the image is decoded
                // at full size.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } finally {
                    urlConnection.disconnect();
                }
                log.append(" src w[" + bitmap.getWidth() + "] h[" + bitmap.getHeight() + "] ");
            }
            // Only the last ten characters of the URL go into the log.
            log.append(url.substring(url.length() - 10));
        } catch (Exception e) {
            log.append(" loading failed:" + e.toString());
        }
        LOG(log + "");
        return bitmap;
    }

    /**
     * 图片旋转 如果图片的角度符合要求，直接返回图片
     * 注意：图片的旋转角度为顺时针的角度
     *
     * @param bmp    图片源
     * @param degree 需要旋转的角度
     * @return Bitmap 对象
     */
    public static Bitmap rotate(Bitmap bmp, int degree) {
        // Zero degrees or a null bitmap returns the input unchanged.
        if (degree == 0 || bmp == null) {
            return bmp;
        }
        Matrix matrix = new Matrix();
        // Rotation is about the centre, and createBitmap sizes the output to the rotated bounds,
        // so a 300x200 bitmap at -90 becomes 200x300.
        matrix.setRotate(degree, (float) bmp.getWidth() / 2, (float) bmp.getHeight() / 2);
        Bitmap newBM = null;
        try {
            newBM = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // When createBitmap hands back the same object, it must not be recycled.
            if (newBM == bmp) {
                return newBM;
            }
            // Otherwise the source is recycled, so callers must drop their reference to it and use
            // the return value.
            bmp.recycle();
            bmp = newBM;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return bmp;
    }


    public File downloadBitmap(String urlString, StringBuilder log) {
        // The cache derives the file path from the URL, so a hit needs no network.
        final File cacheFile = new File(mImageCache.createFilePath(urlString));
        HttpURLConnection urlConnection = null;
        final boolean csFileExisted = mImageCache.containsImgFile(urlString);
        // An existing cache file is returned as it is, without its contents being checked.
        if (csFileExisted) {
            log.append("readFromCache ");
        } else {
            BufferedOutputStream out = null;
            try {
                log.append("onLine&Cache ");
                final URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                out = new BufferedOutputStream(new FileOutputStream(cacheFile), 8 * 1024);
                int b;
                // Bytes are copied one at a time; the 8 KB buffers on both streams keep this from
                // costing a system call per byte.
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                mImageCache.containsImgFile(urlString);
            } catch (final IOException e) {
                e.printStackTrace();
                // A partial file is deleted, so a later load downloads again. Returning null makes
                // the caller skip decoding.
                cacheFile.delete();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (out != null) {
                    try {
                        // A failed close is only logged; the file is still returned and may be
                        // incomplete.
                        out.close();
                    } catch (final IOException e) {
                        log.append("loading failed ");
                    }
                }
            }
        }
        return cacheFile;
    }

    /**
     * 根据比例,缩放图片
     *
     * @param imgPath 路径
     * @param reqW    设定宽度
     * @param reqH    设定高度
     * @param sb      日志
     */
    private Bitmap decodeScaleBitmapFromFile(String imgPath, int reqW, int reqH, StringBuilder sb) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 不加载bitmap获得图片宽高
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        float wRatio = (float) opts.outWidth / reqW;
        float hRatio = (float) opts.outHeight / reqH;
        // Taking the smaller ratio keeps the decoded image at least about the requested size on
        // both sides. Example: a 1000x800 file with a 200x200 target gives ratios 5 and 4, so the
        // ratio is 4.
        float ratio = Math.min(wRatio, hRatio);
        if (sb != null) {
            sb.append("文件信息[" + opts.outWidth + "x" + opts.outHeight + "]*" + ratio);
        }
        // Ratios up to 1.5 decode at full size, and larger ones use the rounded ratio: 1.6 gives
        // 2, and the example's 4 gives sample size 4, roughly 250x200.
        opts.inSampleSize = Math.round(ratio > 1.5f ? (float) Math.round(ratio) : 1);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, opts);
    }

    public static void LOG(String str) {
        // Every message goes through LogUtils.logError under the ImageLoader tag.
        LogUtils.logError(TAG, str);
    }
}
