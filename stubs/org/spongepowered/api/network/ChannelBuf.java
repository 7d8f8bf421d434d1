// Stand-in for SpongeAPI's ChannelBuf: reads and writes payloads in DataInput/DataOutput's layout.
package org.spongepowered.api.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ChannelBuf {
    private final ByteBuffer read;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    public ChannelBuf(byte[] payload) {
        this.read = ByteBuffer.wrap(payload);
    }

    public byte readByte() {
        return this.read.get();
    }

    public short readShort() {
        return this.read.getShort();
    }

    public String readUTF() {
        byte[] bytes = new byte[this.read.getShort() & 0xFFFF];
        this.read.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public ChannelBuf writeUTF(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        this.written.write(bytes.length >> 8);
        this.written.write(bytes.length);
        this.written.write(bytes, 0, bytes.length);
        return this;
    }

    /**
     * Only the written bytes, not the payload read from; SpongeAPI's array returns the one shared
     * backing buffer.
     */
    public byte[] array() {
        return this.written.toByteArray();
    }
}
