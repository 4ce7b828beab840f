package com.zaldalio.libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * CCID messages over the reader's bulk endpoints: a 10-byte header (type, little-endian length,
 * slot, sequence, three parameter bytes) and the data.
 */
final class Transport {
    static final byte PC_TO_RDR_ICC_POWER_ON = 0x62;
    static final byte PC_TO_RDR_ICC_POWER_OFF = 0x63;
    static final byte PC_TO_RDR_XFR_BLOCK = 0x6F;

    Transport() {
    }

    /**
     * Sends one message and returns the reader's answer (header and data), or null when the
     * transfer fails or the reader reports a failed command.
     */
    static byte[] exchange(ReaderConfig.Settings settings, byte type, byte[] data) {
        ByteBuffer message = ByteBuffer.allocate(10 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        message.put(type).putInt(data.length).put(settings.slot).put(settings.sequence++).put(new byte[3]).put(data);
        byte[] out = message.array();
        if (settings.connection.bulkTransfer(settings.bulkOut, out, out.length, settings.timeoutMillis) != out.length) {
            return null;
        }
        byte[] in = new byte[10 + ReaderConfig.blockSize + 256];
        int read = settings.connection.bulkTransfer(settings.bulkIn, in, in.length, settings.timeoutMillis);
        if (read < 10 || (in[7] & 0xC0) != 0) {
            return null;
        }
        int length = ByteBuffer.wrap(in, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return Arrays.copyOf(in, Math.min(read, 10 + length));
    }

    /**
     * Powers the card off and on again, which resynchronises the link; the new ATR goes into the
     * session. 0 on success.
     */
    static long process(ProtocolCodec.Session session, ReaderConfig.Settings settings) {
        exchange(settings, PC_TO_RDR_ICC_POWER_OFF, new byte[0]);
        byte[] answer = exchange(settings, PC_TO_RDR_ICC_POWER_ON, new byte[0]);
        if (answer == null) {
            return -997L;
        }
        session.params.atr.bytes = Arrays.copyOfRange(answer, 10, answer.length);
        session.params.atr.length = (char) session.params.atr.bytes.length;
        session.state.receiveSeq = 0;
        session.state.sendSeq = 0;
        return 0L;
    }
}
