/*
 * Extracts the raw GIF bytes from a GifDrawable resource. It reaches the decoder's data buffer
 * through the drawable's state and frame loader, takes a read-only view of it, and returns the
 * bytes as a BytesResource; options are ignored.
 */
package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.buffer.ByteBufferUtil;
import app.bytes.BytesResource;
import app.gif.GifDrawable;
import app.options.Options;
import app.resource.Resource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer buffer = gifData.state.frameLoader.decoder.data.asReadOnlyBuffer();
        int bufferSize = ByteBufferUtil.BUFFER_SIZE;
        ByteBufferUtil.SafeArray safeArray;
        if (!buffer.isReadOnly() && buffer.hasArray()) {
            safeArray = new ByteBufferUtil.SafeArray(buffer.array(), buffer.arrayOffset(), buffer.limit());
        } else {
            safeArray = null;
        }
        byte[] data;
        // Use the backing array directly only when it covers exactly the buffer's content
        if (safeArray != null && safeArray.offset == 0 && safeArray.limit == safeArray.data.length) {
            data = buffer.array();
        } else {
            // A separate read-only view has its own position, so rewinding it to 0 below leaves
            // the decoder's buffer untouched.
            ByteBuffer byteBuffer = buffer.asReadOnlyBuffer();
            data = new byte[byteBuffer.limit()];
            ((Buffer) byteBuffer).position(0);
            // Copies every byte from 0 up to the limit whatever the original position was; a limit
            // of 5000 yields a 5000-byte array.
            byteBuffer.get(data);
        }
        return new BytesResource(data);
    }
}
