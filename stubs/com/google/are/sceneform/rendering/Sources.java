// Stand-in for the forked scene-graph renderer's loading of sources: a builder's source, a resource or a Uri, read
// whole, or a failed future.
package com.google.are.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

/**
 * Reads the whole source on the caller's thread when a builder builds, via the content resolver or
 * raw resources; the renderer loads asynchronously and can also fetch http Uris.
 */
final class Sources {
    private Sources() {
    }

    /** The source part of a builder; B is the builder itself. */
    abstract static class Builder<B extends Builder<B>> {
        private Context context;
        private int resourceId;
        private Uri uri;

        @SuppressWarnings("unchecked")
        public B setSource(Context context, int resourceId) {
            this.context = context;
            this.resourceId = resourceId;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setSource(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
            return (B) this;
        }

        byte[] read() throws IOException {
            return Sources.read(context, resourceId, uri);
        }
    }

    private static byte[] read(Context context, int resourceId, Uri uri) throws IOException {
        try (InputStream in = uri != null ? context.getContentResolver().openInputStream(uri)
                : context.getResources().openRawResource(resourceId)) {
            if (in == null) {
                throw new IOException("no source " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static <T> CompletableFuture<T> failed(Throwable throwable) {
        CompletableFuture<T> future = new CompletableFuture<>();
        future.completeExceptionally(throwable);
        return future;
    }
}
