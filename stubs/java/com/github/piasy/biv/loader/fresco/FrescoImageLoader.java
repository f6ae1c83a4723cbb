package com.github.piasy.biv.loader.fresco;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for BigImageViewer's FrescoImageLoader module: an ImageLoader that fetches the image
 * bytes through Fresco's image pipeline, writes them to a file in the app's cache folder and hands
 * that file to the viewer's callback.
 */
public class FrescoImageLoader implements ImageLoader {

    private final File cacheDir;
    private final SparseArray<DataSource<CloseableReference<PooledByteBuffer>>> requests = new SparseArray<>();

    private FrescoImageLoader(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "big_image_viewer");
    }

    /**
     * The library's with() also initialises Fresco, but this one does not. Fresco must therefore
     * be set up before loadImage or prefetch reaches Fresco.getImagePipeline().
     */
    public static FrescoImageLoader with(Context context) {
        return new FrescoImageLoader(context);
    }

    @Override
    public void loadImage(final int requestId, final Uri uri, final Callback callback) {
        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(uri), null);
        synchronized (requests) {
            requests.put(requestId, dataSource);
        }
        callback.onStart();
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                if (!source.isFinished()) {
                    return;
                }
                CloseableReference<PooledByteBuffer> ref = source.getResult();
                try {
                    if (ref == null) {
                        throw new IllegalStateException("no image data for " + uri);
                    }
                    // Every load writes the fetched bytes to a file here and reports a cache miss.
                    // The library first looks for the image in Fresco's disk cache and calls
                    // onCacheHit with that file when it is there.
                    File file = writeToFile(uri, ref.get());
                    callback.onCacheMiss(ImageInfoExtractor.getImageType(file), file);
                    callback.onFinish();
                    callback.onSuccess(file);
                } catch (Exception e) {
                    callback.onFail(e);
                } finally {
                    CloseableReference.closeSafely(ref);
                    forget(requestId);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                forget(requestId);
                Throwable cause = source.getFailureCause();
                callback.onFail(cause instanceof Exception ? (Exception) cause : new Exception(cause));
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> source) {
                callback.onProgress((int) (source.getProgress() * 100));
            }
        }, CallerThreadExecutor.getInstance());
    }

    private File writeToFile(Uri uri, PooledByteBuffer buffer) throws Exception {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IllegalStateException("cannot create " + cacheDir);
        }
        File file = new File(cacheDir, Integer.toHexString(uri.toString().hashCode()));
        try (InputStream in = new PooledByteBufferInputStream(buffer);
             OutputStream out = new FileOutputStream(file)) {
            byte[] chunk = new byte[8192];
            int count;
            while ((count = in.read(chunk)) != -1) {
                out.write(chunk, 0, count);
            }
        }
        return file;
    }

    private void forget(int requestId) {
        synchronized (requests) {
            requests.remove(requestId);
        }
    }

    @Override
    public void prefetch(Uri uri) {
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
    }

    @Override
    public void cancel(int requestId) {
        DataSource<CloseableReference<PooledByteBuffer>> dataSource;
        synchronized (requests) {
            dataSource = requests.get(requestId);
            requests.remove(requestId);
        }
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override
    public void cancelAll() {
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                requests.valueAt(i).close();
            }
            requests.clear();
        }
    }
}
