// Stand-in for a USB CCID smart card reader with a card in it, a device that can't be had here. It
// answers the host's CCID messages as such a reader does: power-on with the card's ATR, XfrBlock
// with the card's answer to the APDU, power-off with the slot's status. What the card answers is
// given to it.
package ccid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.UnaryOperator;

public class CcidReaderStandIn {
    private final byte[] atr;
    private final UnaryOperator<byte[]> card;
    private byte[] answer = new byte[0];

    public CcidReaderStandIn(byte[] atr, UnaryOperator<byte[]> card) {
        this.atr = atr;
        this.card = card;
    }

    /**
     * A message from the host (bulk OUT); its answer waits for the next read.
     */
    public int write(byte[] message, int length) {
        ByteBuffer in = ByteBuffer.wrap(message, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        byte type = in.get();
        int dataLength = in.getInt();
        byte slot = in.get();
        byte sequence = in.get();
        byte[] data = Arrays.copyOfRange(message, 10, 10 + dataLength);
        switch (type) {
            case 0x62: // PC_to_RDR_IccPowerOn → RDR_to_PC_DataBlock
                answer = reply((byte) 0x80, slot, sequence, atr);
                break;
            case 0x6F: // PC_to_RDR_XfrBlock → RDR_to_PC_DataBlock
                answer = reply((byte) 0x80, slot, sequence, card.apply(data));
                break;
            default: // power-off and the rest → RDR_to_PC_SlotStatus
                answer = reply((byte) 0x81, slot, sequence, new byte[0]);
        }
        return length;
    }

    /**
     * The answer to the last message (bulk IN).
     */
    public int read(byte[] buffer, int length) {
        int count = Math.min(length, answer.length);
        System.arraycopy(answer, 0, buffer, 0, count);
        answer = new byte[0];
        return count;
    }

    private static byte[] reply(byte type, byte slot, byte sequence, byte[] data) {
        return ByteBuffer.allocate(10 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(type).putInt(data.length).put(slot).put(sequence).put(new byte[3]).put(data).array();
    }
}
