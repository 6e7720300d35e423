/*
 * A multipart HTTP entity that reports upload progress. writeTo wraps the target stream in
 * ProgressOutputStream, which counts every byte that passes through and hands the listener the
 * running total after each write. The count starts at zero for each writeTo call, because every
 * call builds a new stream.
 */
package com.activity.Fragment;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressEntity extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressEntity(ProgressListener listener) {

        this.listener = listener;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {

        // Progress is reported only for bytes written through this wrapper, so the totals cover
        // exactly what MultipartEntity writes.
        super.writeTo(new ProgressOutputStream(outputStream, listener));
    }

    public interface ProgressListener {

         void onProgress(long progress);
    }

        /**
         * Counts the written bytes and reports the running total to the listener.
         */
        public static final class ProgressOutputStream extends FilterOutputStream {
            private final ProgressListener listener;
            private long bytesWritten;

            public ProgressOutputStream(
                    final OutputStream out,
                    final ProgressListener listener
                                       ) {

                super(out);
                this.listener = listener;
                bytesWritten = 0L;
            }

            @Override
            public void write(final byte[] buf, final int off, final int len) throws IOException {

                // Writes the whole chunk at once instead of using FilterOutputStream's default
                // byte-by-byte loop. This gives one progress call per chunk, and it avoids
                // counting each byte again through write(int).
                out.write(buf, off, len);
                bytesWritten += len;
                listener.onProgress(bytesWritten);
            }

            @Override
            public void write(final int b) throws IOException {

                out.write(b);
                // A single byte adds one, so writing 3 bytes one at a time reports 1, 2 and then
                // 3.
                bytesWritten++;
                listener.onProgress(bytesWritten);
            }
        }
}
