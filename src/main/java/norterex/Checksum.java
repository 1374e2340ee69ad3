/*
 * Reads a content source once through a SHA-1 digest and keeps only the digest bytes; two
 * checksums are equal exactly when the bytes are, so one taken now can be compared with one taken
 * when the content was read.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * The SHA-1 of a content, to tell whether a file changed since it was read.
 */
public final class Checksum {
    @NotNull
    private final byte[] digest;

    private Checksum(@NotNull byte[] digest) {
        this.digest = digest;
    }

    @NotNull
    public static Checksum of(@NotNull ContentSource content) throws IOException {
        // The whole stream is copied into a discarding output so every byte passes through the
        // digest.
        return new Checksum((byte[]) content.consumeStream(stream -> {
            try {
                DigestInputStream input = new DigestInputStream(stream, MessageDigest.getInstance("SHA-1"));
                input.transferTo(OutputStream.nullOutputStream());
                return input.getMessageDigest().digest();
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide SHA-1, so this path is not expected to run.
                throw new UnexpectedStateException(e);
            }
        }));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Checksum && Arrays.equals(digest, ((Checksum) other).digest);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(digest);
    }
}
