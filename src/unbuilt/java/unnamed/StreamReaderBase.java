/*
 * Abstract base that joins two groups of operations. One is static helpers and abstract reads for
 * protocol-buffer style decoding: varints, fixed-width values, strings, bytes, nested messages and
 * limits. The other is a ChaCha-style keystream built on the subclass's initialState and
 * getNonceLength. xorKeystream checks the nonce length, then walks the input in 64-byte blocks,
 * produces one keystream block per block index starting at blockCounter, and XORs it into the
 * output.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public abstract class StreamReaderBase {
    /**
     * Counter of the first keystream block: block i of an xorKeystream call uses blockCounter + i,
     * and xorKeystream only reads it.
     */
    public int blockCounter;

    public Object state;

    /**
     * 将 ZigZag 编码过的 `uint32` 还原成有符号 `int32`。
     */
    public static int zigZagDecode32(int raw) {
        // The unsigned shift halves the value, and the XOR with 0 or -1 inverts odd inputs: raw 4
        // gives 2, raw 3 gives 1 ^ -1 = -2, raw 1 gives -1, and all ones gives Integer.MIN_VALUE.
        return (raw >>> 1) ^ -(raw & 1);
    }

    /**
     * 将 ZigZag 编码过的 `uint64` 还原成有符号 `int64`。
     * 逻辑与 `int32` 版一致，只是位宽更大。
     */
    public static long zigZagDecode64(long raw) {
        // Same mapping on 64 bits; the unsigned shift makes raw -1 (all ones) decode to
        // Long.MIN_VALUE rather than to a wrong sign.
        return ((raw >>> 1) ^ -(raw & 1L));
    }

    /**
     * Builds a decoder over the slice and calls l with the length, turning the checked protobuf
     * exception into an unchecked IllegalArgumentException.
     */
    public static com.google.crypto.tink.shaded.protobuf.d newCodedInputStream(byte[] buffer, int offset,
            int length, boolean immutable) {
        com.google.crypto.tink.shaded.protobuf.d decoder =
                new com.google.crypto.tink.shaded.protobuf.d(buffer, offset, length, immutable);
        try {
            decoder.l(length);
            return decoder;
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 生成一个 64 字节的密钥流块：初始状态经轮函数处理后再与初始状态逐字相加。
     */
    public ByteBuffer chachaBlock(byte[] nonce, int counter) {
        int[] block = this.initialState(ChaChaCore.bytesToInts(nonce), counter);
        // The rounds run on a copy because the untouched input state is added back afterwards;
        // shuffling block in place would lose it.
        int[] working = Arrays.copyOf(block, block.length);
        ChaChaCore.shuffleState(working);
        for (int i = 0; i < block.length; i++) {
            // The addition wraps modulo 2^32 through int overflow, as the word-wise sum needs.
            block[i] = working[i] + block[i];
        }
        ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        // Writing through a little-endian int view lays the 16 words out as 64 bytes, and only the
        // view's position moves, so the buffer is returned at position 0.
        buffer.asIntBuffer().put(block, 0, 16);
        return buffer;
    }

    public void xorKeystream(byte[] nonce, ByteBuffer output, ByteBuffer input) throws GeneralSecurityException {
        if (nonce.length != this.getNonceLength()) {
            throw new GeneralSecurityException("The nonce length (in bytes) must be " + this.getNonceLength());
        }
        int remaining = input.remaining();
        // For example, 150 remaining bytes give 2 full blocks and a last block of 22 bytes;
        // exactly 128 bytes give a last pass that XORs 0 bytes but still computes a keystream
        // block.
        int fullBlocks = remaining / 64;
        // The last iteration handles the remaining partial block.
        for (int block = 0; block < fullBlocks + 1; block++) {
            ByteBuffer keystream = chachaBlock(nonce, this.blockCounter + block);
            if (block == fullBlocks) {
                ViewFinder.xorBuffers(output, input, keystream, remaining % 64);
            } else {
                ViewFinder.xorBuffers(output, input, keystream, 64);
            }
        }
    }

    public abstract String readString();

    public abstract String readStringRequireUtf8();

    public abstract int readInt32();

    public abstract int readRawVarint32();

    public abstract long readInt64();

    public abstract boolean readBool(int fieldNumber) throws androidx.datastore.preferences.protobuf.InvalidProtocolBufferException, InvalidProtocolBufferException;

    public abstract void setRecursionLimit(int limit) throws androidx.datastore.preferences.protobuf.InvalidProtocolBufferException, InvalidProtocolBufferException;

    public abstract int[] initialState(int[] key, int counter);

    public abstract int getLastTag();

    public abstract boolean canReadMore();

    public abstract int getNonceLength();

    public abstract void setCounter(int counter);

    public abstract int pushLimit(int limit) throws androidx.datastore.preferences.protobuf.InvalidProtocolBufferException, InvalidProtocolBufferException;

    public abstract boolean isAtEnd();

    public abstract ByteSource readMessage();

    public abstract RawBytes readBytesField() throws androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;

    public abstract double readDouble();

    public abstract int readFixed32();

    public abstract int readUInt32();

    public abstract long readUInt64();

    public abstract float readFloat();

    public abstract int readSFixed32();

    public abstract long readFixed64();

    public abstract int readEnum();

    public abstract long readSFixed64();

    public abstract int readSInt32();

    public abstract long readSInt64();
}
