/*
 * Encodes and decodes the byte traffic of a smart-card reader session: it parses ATR bytes into
 * timing and protocol parameters, buffers command bytes that carry Lc/Le lengths, and drives a T=1
 * block exchange with chaining, retries and resynchronisation. A Session holds the shared state,
 * and each method reads and updates it in place. openSession allocates the two 288-byte frame
 * buffers, and decodeHeader fills CodingParams from the ATR. Then encodeFrame and decodeFrame
 * alternate: the first builds the next outgoing block into rxBuffer, and the second reads the
 * reply from txBuffer and moves ProtocolState.phase on. A result of -994 means another round is
 * needed, and 0 means the response is in io.output. readChunk with flushOutput, and bufferInput
 * with copyOutput, are simpler send-and-collect pairs over the same buffers.
 */
package com.zaldalio.libs;

import java.nio.ByteBuffer;

final class ProtocolCodec {
    /**
     * Rows of {D, 1} indexed by the Di nibble of TA1; the divisor appears as divisor[0] in the etu
     * and bit-rate formulas. Row 0 is all zeros, and a zero first column marks an index that
     * decodeHeader rejects or steps past. With 15 rows, index 15 fails the divisors.length check.
     */
    static long[][] divisors = new long[][]{new long[2], {1, 1}, {2, 1}, {4, 1}, {8, 1}, {16, 1}, {32, 1}, {64, 1}, {12, 1}, {20, 1}, {20, 1}, {20, 1}, {20, 1}, {20, 1}, {20, 1}};
    /**
     * Rows of {clock-rate conversion factor, highest clock in Hz} indexed by the Fi nibble of TA1
     * or by the search state. The first column multiplies the etu and divides the target bit rate.
     * The second column, divided by 1000, caps the clock chosen from the channel's clock table.
     */
    static long[][] baudTable = new long[][]{new long[]{372, 4000000}, new long[]{372, 5000000}, new long[]{558, 6000000}, new long[]{744, 8000000}, new long[]{1116, 12000000}, new long[]{1488, 16000000}, new long[]{1860, 20000000}, new long[]{372, 4000000}, new long[]{372, 4000000}, new long[]{512, 5000000}, new long[]{768, 7500000}, new long[]{1024, 10000000}, new long[]{1536, 15000000}, new long[]{2048, 20000000}, new long[]{372, 4000000}, new long[]{372, 4000000}};

    public ProtocolCodec() {
    }

    /**
     * Returns -995 for a null session and 0 otherwise, after making both frame buffers usable. It
     * must run before any method that writes rxBuffer.data or reads txBuffer.data.
     */
    public static long openSession(ProtocolCodec.Session session) {
        if (session == null) {
            return -995L;
        } else {
            long result = 0L;
            RxBuffer rx;
            // Capacity is raised to at least 288 so that bufferInput's bound check matches the
            // 288-byte arrays allocated below.
            if ((rx = session.rxBuffer).capacity < 288L) {
                rx.capacity = 288L;
            }

            TxBuffer tx;
            if ((tx = session.txBuffer).capacity < 288L) {
                tx.capacity = 288L;
            }

            rx.data = ByteBuffer.allocate(288);
            session.txBuffer.data = ByteBuffer.allocate(288);
            if (session.rxBuffer.data == null || session.txBuffer.data == null) {
                result = -997L;
            }

            if (result != 0L) {
                return result;
            } else {
                // The T=1 information field size offered to the card starts as the channel
                // maximum. resetParams later clamps it to 254.
                session.state.ifsd = (char)((int)session.channel.maxIfsd);
                return result;
            }
        }
    }

    /**
     * Copies the next slice of io.input into rxBuffer and reports where it sits in the chain
     * through command.chaining.status. Worked example with ReaderConfig.blockSize 64, so 54-byte
     * slices, and 120 input bytes: the first call sends 54 with 66 left, status 3; the second
     * sends 54 with 12 left, status 1; the third sends 12, status 2; a fourth call finds nothing
     * left and gives status 16 with rx.length 0.
     */
    public static long readChunk(ProtocolCodec.Session session, ReaderConfig.Command command) {
        RxBuffer rx = session.rxBuffer;
        ProtocolState state = session.state;
        // A fresh transfer is recognised only when no chain is open and nothing has been sent.
        // Otherwise the counters from the previous call carry on.
        if (!state.sendChaining && state.sendOffset == 0L) {
            session.chaining = false;
            if (state.receiveBuffer != null) {
                state.receiveBuffer = null;
            }

            if (session.io.outputCapacity < 2L) {
                return -992L;
            }

            // Replies are collected into a 128 KiB buffer that flushOutput appends to.
            state.receiveBuffer = ByteBuffer.allocate(131072);
            if (session.state.receiveBuffer == null) {
                return -997L;
            }

            state.remaining = session.io.inputLength;
            state.sendOffset = 0L;
            state.receivedLength = 0L;
            // Ten bytes of the configured block size are kept free, so each slice holds at most
            // blockSize - 10 bytes.
            state.blockSize = (char)(ReaderConfig.blockSize - 10);
        }

        if (state.remaining == 0L) {
            command.chaining.status = 16;
            rx.length = 0L;
        } else {
            // More data than one slice holds opens or continues a chain; the last slice clears
            // sendChaining.
            if (state.remaining > (long)state.blockSize) {
                state.sendChaining = true;
                state.remaining -= ReaderConfig.blockSize - 10;
                rx.length = (long)state.blockSize;
            } else {
                state.sendChaining = false;
                rx.length = state.remaining;
                state.remaining = 0L;
            }

            System.arraycopy(session.io.input.array(), (int)state.sendOffset, rx.data.array(), 0, (int)rx.length);
            // Status 1 means the chain ends within one more block, 3 means more blocks follow, 2
            // marks the final slice of a chain, and 0 marks a single unchained slice.
            if (state.sendChaining) {
                if (state.remaining <= ReaderConfig.blockSize) {
                    command.chaining.status = 1;
                } else {
                    command.chaining.status = 3;
                }
            } else if (state.sendOffset > 0L) {
                command.chaining.status = 2;
            } else {
                command.chaining.status = 0;
            }

            // sendOffset advances only after the copy, so the next call starts right after this
            // slice.
            state.sendOffset += rx.length;
        }

        return 0L;
    }

    // Reverses the bit order of every byte in [start, end) and inverts it.
    private static void invertBits(ByteBuffer buffer, long end, int start) {
        // Example: 0x01 has its bits reversed to 0x80, then is complemented to 0x7F. The same call
        // applied twice restores the original bytes, which is why one call covers both outgoing
        // and incoming frames.
        for (long index = start; index < end; index++) {
            char value = 0;

            for (int bit = 0; bit < 8; bit++) {
                if ((buffer.get((int)index) & 1 << bit) != 0) {
                    value |= 1 << 7 - bit;
                }
            }

            buffer.put((int)index, (byte)(value ^ 255));
        }

    }

    // Appends or verifies the frame's CRC (edc bit set) or LRC.
    private static boolean crc16Update(ByteBuffer buffer, char edcType, boolean verify, int start) {
        // The frame end is LEN + 3, read from the length byte at absolute index 2. The check bytes
        // are written or compared starting at that index.
        short end = (short)((buffer.get(2) & 255) + 3);
        // Two 16-entry tables, one for each nibble of the combined byte, XOR together into one
        // byte step of a reflected CRC that starts at 0.
        short[] lowTable = new short[]{0, -16191, -15999, 320, -15615, 960, 640, -15807, -14847, 1728, 1920, -14527, 1280, -14911, -15231, 1088};
        short[] highTable = new short[]{0, -13311, -10239, 5120, -4095, 15360, 10240, -7167, -24575, 27648, 30720, -19455, 20480, -25599, -30719, 17920};
        // Bit 0 of the EDC type selects the two-byte CRC; otherwise a one-byte XOR check is used.
        if ((edcType & 1) != 0) {
            short crc = 0;

            for (short index = (short)start; index < end; ++index) {
                char value = (char)((buffer.get(index) ^ (char)crc) & 255);
                crc = (short)((crc & 0xffff) >> 8 ^ lowTable[value & 15] ^ highTable[value >> 4]);
            }

            // In verify mode nothing is written; the result tells whether the stored high-then-low
            // CRC bytes equal the computed value.
            if (verify) {
                return crc == (short)((buffer.get(end) & 255) << 8 | buffer.get(end + 1) & 255);
            }

            // The CRC is stored high byte first, taking two bytes past the information field.
            buffer.put(end, (byte)(crc >> 8));
            buffer.put(end + 1, (byte)(crc & 255));
            return true;
        } else {
            // The XOR check always covers bytes 0 to end - 1. Example: a frame 00 40 00 gives
            // 0x40, written at index 3.
            short lrc = (short)buffer.get(0);

            for (short index = 1; index < end; ++index) {
                lrc ^= buffer.get(index);
            }

            if (verify) {
                return lrc == buffer.get(end);
            }

            buffer.put(end, (byte)lrc);
            return true;
        }
    }

    /**
     * Drops the two frame buffers and the receive buffer. openSession, and for a transfer
     * encodeFrame or readChunk, must run again before these buffers are used.
     */
    public static void releaseBuffers(ProtocolCodec.Session session) {
        if (session.rxBuffer.data != null) {
            session.rxBuffer.data = null;
        }

        if (session.txBuffer.data != null) {
            session.txBuffer.data = null;
        }

        if (session.state.receiveBuffer != null) {
            session.state.receiveBuffer = null;
        }

    }

    /**
     * Appends io.input to rxBuffer and derives the Lc and Le counters from it. It returns -1000
     * when the buffer would reach capacity, -995 for fewer than four bytes or an inconsistent
     * length, and 0 otherwise.
     */
    public static long bufferInput(ProtocolCodec.Session session) {
        RxBuffer rx = session.rxBuffer;
        long inputLength = session.io.inputLength;
        // The test uses >= so that one byte stays free for the zero Le appended to a four-byte
        // command.
        if (rx.length + inputLength >= rx.capacity) {
            return -1000L;
        } else {
            System.arraycopy(session.io.input.array(), 0, rx.data.array(), (int)rx.length, (int)inputLength);
            rx.length += inputLength;
            if (inputLength >= 4L) {
                ByteBuffer data = rx.data;
                // Four bytes carry neither Lc nor Le. Five bytes carry only Le, where 0 stands for
                // 256; for example a fifth byte 0x10 gives le 16.
                if (inputLength <= 5L) {
                    session.counters.lc = 0L;
                    if (4L == inputLength) {
                        session.counters.le = 0L;
                        // A zero Le byte is appended so that every buffered command is at least
                        // five bytes long.
                        data.put(4, (byte)0);
                        ++rx.length;
                    } else {
                        session.counters.le = data.get(4) != 0 ? data.get(4) & 255 : 256;
                    }
                } else {
                    // For more than five bytes, byte 4 is Lc. The body must be exactly Lc bytes,
                    // or Lc bytes plus one trailing Le byte. Example: 00 A4 04 00 02 3F 00 has
                    // body length 2, equal to Lc, so le stays 0.
                    session.counters.lc = (long)(data.get(4) & 255);
                    session.counters.le = 0L;
                    long lc = session.counters.lc;
                    long bodyLength = inputLength - 5L;
                    if ((255L & lc) != bodyLength) {
                        if (lc + 1L != bodyLength) {
                            return -995L;
                        }

                        session.counters.le = (long)(data.get((int)(inputLength - 1L)) & 255);
                    }
                }

                // The whole buffered command, including any appended Le, is bit-inverted in place
                // when the session uses that coding.
                if (session.params.checksumEnabled) {
                    invertBits(rx.data, rx.length, 0);
                }

                return 0L;
            } else {
                return -995L;
            }
        }
    }

    /**
     * Moves the reply in txBuffer to io.output. It returns -992 without copying when the output is
     * too small, and otherwise inverts the bytes first if the coding flag is set.
     */
    public static long copyOutput(ProtocolCodec.Session session) {
        TxBuffer tx = session.txBuffer;
        if (session.io.outputCapacity < tx.length) {
            return -992L;
        } else {
            if (session.params.checksumEnabled) {
                invertBits(tx.data, tx.length, 0);
            }

            System.arraycopy(tx.data.array(), 0, session.io.output.array(), 0, (int)tx.length);
            session.io.outputLength = tx.length;
            return 0L;
        }
    }

    /**
     * Parses params.atr into Fi/Di indexes, clock, etu, guard time and per-protocol waiting times.
     * It returns 0 on success, -993 for a malformed ATR and -995 when no clock and bit-rate pair
     * can be found. Only the first four interface-byte groups are read.
     */
    public static long decodeHeader(ProtocolCodec.Session session) {
        ChannelState channel = session.channel;
        CodingParams params = session.params;
        char atrLength = params.atr.length;
        int[] atr = new int[atrLength];
        byte length = (byte)atrLength;
        // ATR lengths of 2 to 33 bytes are accepted; anything else falls through to -993.
        if (length >= 2 && length <= 33L) {
            int group = 0;
            for (int index = 0; index < length; index++) {
                atr[index] = params.atr.bytes[index] & 255;
            }

            // XOR over T0..TCK, zero when the check byte matches
            int checksum = 0;
            // Starting at index 1 skips the initial character, so the XOR spans T0 up to the last
            // byte.
            for (int index = 1; index < length; index++) {
                checksum ^= atr[index];
            }

            int initial = atr[0];
            // Only initial characters 59 and 63 are accepted.
            if (63 == initial || 59 == initial) {
                params.protocols.supported = 0L;
                int[] ta = new int[4];
                int[] tb = new int[4];
                int[] tc = new int[4];
                int[] td = new int[4];
                // Defaults used when the bytes are absent: TA1 = 17 gives Fi index 1 and Di index
                // 1, TB1 = 37 gives a voltage of 5 * 10 = 50, and TC2 = 10 gives a T=0 waiting
                // integer of 10.
                ta[0] = 17;
                tb[0] = 37;
                tc[1] = 10;
                int indicator = atr[1];
                // The low nibble of T0 is the count of historical bytes.
                params.historical.count = indicator & 15;
                int position = 1;
                int protocolCount = 0;
                byte protocolMask = 0;
                boolean specificMode = false;
                // In each pass, bits 0x10, 0x20, 0x40 and 0x80 of the current indicator declare
                // TA, TB, TC and TD of the group. Each present byte consumes one position, and
                // running past the end returns -993.
                while (position < length && group < 4) {
                    // (indicator | 239) == 255 holds only when bit 0x10 is set; the tests against
                    // 223, 191 and 127 check bits 0x20, 0x40 and 0x80 in the same way.
                    if ((indicator | 239) == 255) {
                        position++;
                        if (position >= length) {
                            return -993L;
                        }

                        ta[group] = atr[position];
                        if (1 == group) {
                            specificMode = true;
                        }
                    }

                    if ((indicator | 223) == 255) {
                        position++;
                        if (position >= length) {
                            return -993L;
                        }

                        tb[group] = atr[position];
                    }

                    if ((indicator | 191) == 255) {
                        position++;
                        if (position >= length) {
                            return -993L;
                        }

                        tc[group] = atr[position];
                    }

                    // Without TD, no further group follows, so parsing stops here.
                    if ((indicator | 127) != 255) {
                        break;
                    }

                    position++;
                    if (position >= length) {
                        return -993L;
                    }

                    // The TD byte becomes the indicator for the next group, and its low nibble
                    // names a protocol. Example: TD1 = 0x81 gives td[0] = 1, sets bit 1 of
                    // protocolMask, and announces TD2.
                    indicator = atr[position];
                    int protocol = indicator & 15;
                    td[group] = protocol;
                    // Each protocol number is counted once, however many TD bytes repeat it.
                    if ((1 << protocol & protocolMask) == 0) {
                        protocolCount++;
                        protocolCount = (byte)protocolCount;
                    }

                    protocolMask |= 1 << protocol;
                    group++;
                }

                // The check byte may be skipped only when at most one protocol is named and no
                // protocol other than 0 appears. Otherwise the XOR over T0..TCK must be zero.
                if (protocolCount <= 1 && (protocolMask & ~1L) == 0L || checksum == 0) {
                    int ta1 = ta[0];
                    // TA1's high nibble is the Fi index and its low nibble the Di index; the
                    // default 17 (0x11) gives 1 and 1.
                    short fiIndex = (short)((ta1 & 240) >> 4);
                    params.fiIndex = fiIndex;
                    short diIndex = params.diIndex = (short)(ta1 & 15);
                    params.programmingCurrent = (short)((tb[1] & 192) >> 6);
                    int tb3 = tb[2];
                    // A nonzero TB3 overrides the voltage derived from the low five bits of TB1.
                    params.programmingVoltage = (short)(tb3 == 0 ? (tb[0] & 31) * 10 : tb3);
                    params.extraGuardTime = (short)tc[0];
                    // Both indexes must fall inside the tables and point to nonzero rows;
                    // otherwise the method ends with -993.
                    if (diIndex < divisors.length && fiIndex < baudTable.length && 0L != divisors[diIndex][0] && 0L != baudTable[fiIndex][0]) {
                        SearchState search = params.search;
                        char mode = search.mode;
                        long clock;
                        // Mode 0 keeps the default rate: Fi index 1, Di index 1, the channel's
                        // lowest clock and its default data rate.
                        if (mode == 0) {
                            long defaultClock = channel.clockRange.low;
                            // clockRange.low is multiplied by 1000 to get the clock in Hz. A zero
                            // range falls back to 3571200 Hz for the etu only.
                            clock = defaultClock * 1000L;
                            if (0L == clock) {
                                clock = 3571200L;
                            }

                            search.fi = 1;
                            search.di = 1;
                            search.dataRate = channel.dataRate.defaultValue;
                            search.clock = defaultClock;
                            long[] divisor = divisors[1];
                            // etu in microseconds, rounded down plus one. Example: 1 * 1000000 *
                            // 372 / (1 * 3571200) = 104, so the etu is 105.
                            params.etu = divisor[1] * 1000000L * baudTable[1][0] / (divisor[0] * clock) + 1L;
                        } else {
                            clock = 0L;
                        }

                        {
                            negotiated:
                            {
                                // Modes other than 0 search for a clock and data rate. Mode 1
                                // starts from the card's TA1 indexes; other modes start from the
                                // fi and di already in the search state.
                                if (mode != 0) {
                                    if (1 == mode) {
                                        search.fi = fiIndex;
                                    }

                                    short fi = search.fi;
                                    // An Fi index above 15 or a zero table row ends the search
                                    // with -995.
                                    if (fi <= 15 && 0L != baudTable[fi][0]) {
                                        while (true) {
                                            ChannelState.ClockTable clocks = channel.clocks;
                                            // An empty clock table is filled with the channel's
                                            // low and high clock, so the search always has two
                                            // candidates.
                                            if (clocks.count == 0 || clocks.values == null) {
                                                if (clocks.values == null) {
                                                    clocks.values = new long[2];
                                                }

                                                clocks.values[0] = channel.clockRange.low;
                                                clocks.values[1] = channel.clockRange.high;
                                                clocks.count = 2;
                                            }

                                            // maxClock is in the same unit as the table entries,
                                            // which are multiplied by 1000 to get Hz. The search
                                            // keeps the largest candidate up to this cap, starting
                                            // from entry 0 even if that entry exceeds the cap.
                                            // Example: clocks {4000, 8000} with Fi index 1 (cap
                                            // 5000) picks 4000; with Fi index 3 (cap 8000) it
                                            // picks 8000.
                                            long maxClock = baudTable[search.fi][1] / 1000L;
                                            search.clock = clocks.values[0];
                                            int index = 0;
                                            while (true) {
                                                if (index >= clocks.count) {
                                                    // Once every clock candidate has been scanned, the
                                                    // chosen clock in Hz drives the bit-rate search, and
                                                    // a zero clock returns -995.
                                                    clock = search.clock * 1000L;
                                                    search.dataRate = 0L;
                                                    if (0L != clock) {
                                                        if (1 == search.mode) {
                                                            search.di = params.diIndex;
                                                        }

                                                        short di = search.di;
                                                        // The Di index must be valid and point to a nonzero
                                                        // row, or the search ends with -995.
                                                        if (di < divisors.length && 0L != divisors[di][0]) {
                                                            ChannelState.Table rates = channel.dataRates;
                                                            // An empty rate table gets the channel default as
                                                            // its first entry, with a count of 2.
                                                            if (rates.count == 0 || rates.values == null) {
                                                                if (rates.values == null) {
                                                                    rates.values = new long[2];
                                                                }

                                                                rates.values[0] = channel.dataRate.defaultValue;
                                                                rates.count = 2;
                                                            }

                                                            diSearch:
                                                            while (true) {
                                                                // The search lowers Di until a listed rate matches.
                                                                // It stops at Di index 1 without testing it, which
                                                                // leaves dataRate 0.
                                                                short currentDi = search.di;
                                                                if (currentDi <= 1) {
                                                                    break;
                                                                }

                                                                long[] divisor = divisors[currentDi];
                                                                // Target bit rate for this Di: D * clock / Fi.
                                                                // Example: 2 * 4000000 / 372 = 21505.
                                                                long target = divisor[0] * clock / (divisor[1] * baudTable[search.fi][0]);
                                                                int rateIndex = 0;
                                                                while (true) {
                                                                    if (rateIndex < rates.count) {
                                                                        long[] values = rates.values;
                                                                        long rate = values[rateIndex];
                                                                        long scaled = 100L * target;
                                                                        // only rates within about 1% of the target match
                                                                        if (101L * rate <= scaled || rate * 99L >= scaled) {
                                                                            rateIndex++;
                                                                            continue;
                                                                        }

                                                                        search.dataRate = values[rateIndex];
                                                                    }

                                                                    // When no rate matches, di steps down past zero rows
                                                                    // of the divisor table and the test repeats.
                                                                    if (search.dataRate == 0L) {
                                                                        while (0L == divisors[--search.di][0]) {
                                                                        }

                                                                        continue diSearch;
                                                                    }

                                                                    break;
                                                                }

                                                                break;
                                                            }

                                                            // When the search ends on Fi index 1 and Di index 1,
                                                            // the channel defaults are used, as in mode 0.
                                                            if (1 == search.fi && 1 == search.di) {
                                                                search.dataRate = channel.dataRate.defaultValue;
                                                                search.clock = channel.clockRange.low;
                                                                break negotiated;
                                                            }

                                                            // With no rate found, Fi moves to the next lower
                                                            // nonzero row. Reaching index 0 or below returns
                                                            // -995; otherwise the clock search restarts with the
                                                            // smaller factor.
                                                            if (search.dataRate == 0L) {
                                                                int lowerFi;
                                                                do {
                                                                    lowerFi = search.fi;
                                                                    if (lowerFi <= 0) {
                                                                        return -995L;
                                                                    }

                                                                    lowerFi--;
                                                                } while (0L == baudTable[search.fi = (short)lowerFi][0]);

                                                                if (0L == search.dataRate) {
                                                                    // repeat the clock search with the lower Fi
                                                                    break;
                                                                }
                                                            }

                                                            break negotiated;
                                                        }
                                                    }

                                                    return -995L;
                                                }

                                                // A candidate replaces the current clock only if it
                                                // is larger and does not exceed maxClock.
                                                long candidate = clocks.values[index];
                                                if (candidate > search.clock && candidate <= maxClock) {
                                                    search.clock = candidate;
                                                }

                                                index++;
                                            }
                                        }
                                    }

                                    return -995L;
                                }
                            }
                        }

                        // The etu is recomputed from the negotiated Di, Fi and clock using the
                        // formula at the mode-0 default.
                        short selectedDi = search.di;
                        long[] divisor = divisors[selectedDi];
                        long etu = divisor[1] * 1000000L * baudTable[search.fi][0] / (divisor[0] * clock) + 1L;
                        params.etu = etu;
                        params.guardTime = 0L;
                        short extraGuardTime = params.extraGuardTime;
                        // TC1 of 0 and of 255 each select a guard mode. Any other value N adds N
                        // etu of guard time; for example N = 2 with an etu of 105 gives 210.
                        if (extraGuardTime == 0) {
                            search.guardMode = 2;
                        } else if (255 == extraGuardTime) {
                            search.guardMode = 1;
                        } else {
                            params.guardTime = extraGuardTime * etu;
                        }

                        // Type 6 is chosen when TA2 is present, or when one protocol is named and
                        // TA1 keeps indexes 1 and 1; otherwise type 5 is set.
                        if (!specificMode && (protocolCount > 1 || 1 != params.fiIndex || 1 != params.diIndex)) {
                            channel.protocolType = 5L;
                        } else {
                            channel.protocolType = 6L;
                        }

                        // td[0] is 0 both when TD1 names protocol 0 and when TD1 is absent, so T=0
                        // parameters are derived in both cases.
                        if (td[0] == 0) {
                            params.protocols.supported |= 1L;
                            CodingParams.Rate t0 = params.t0Params;
                            char waitingInteger = (char)tc[1];
                            t0.waitingInteger = waitingInteger;
                            // For Di indexes 1 to 5, waiting time = WI * 960 * etu * 2^(Di-1) + 1.
                            // Example: WI 10, etu 105, Di 1 gives 1008001.
                            t0.waitingTime = (selectedDi > 0 && selectedDi < 6 ? waitingInteger * 960 * etu * (1L << (selectedDi - 1))
                                    : waitingInteger * 960 * etu / ((char)(selectedDi - 1) << 2)) + 1L;
                        }

                        // T=1 parameters are built only when some TD named protocol 1.
                        if ((protocolMask & 2L) != 0L) {
                            int t1Group;
                            // The T=1 bytes are in the group after the last of the consecutive TDs
                            // naming protocol 1. If TD1 and TD2 both name T=1, group 2 (TA3, TB3,
                            // TC3) is used.
                            for (t1Group = 0; t1Group < 4 && td[t1Group] != 1; ++t1Group) {
                            }

                            while (t1Group < 4 && td[t1Group] == 1) {
                                ++t1Group;
                            }

                            // Running past the four groups, or a group whose TD names protocol 4,
                            // returns -993.
                            if (t1Group >= 4 || 4 == td[t1Group]) {
                                return -993L;
                            }

                            CodingParams.Mask protocols = params.protocols;
                            protocols.supported = 2L | protocols.supported;
                            CodingParams.Layout t1 = params.t1Params;
                            int taValue = ta[t1Group];
                            // An absent TA gives an information field size of 32.
                            t1.ifsc = (char)(taValue == 0 ? 32 : taValue);
                            int tbValue = tb[t1Group];
                            // TB's low nibble is CWI, defaulting to 13, and its high nibble is
                            // BWI, defaulting to 4. Example: TB = 0x45 gives BWI 4 and CWI 5.
                            char cwi = t1.cwi = (char)((tbValue & 15) != 0 ? tbValue & 15 : 13);
                            char bwi = t1.bwi = (char)((tbValue & 240) >> 4 != 0 ? (tbValue & 240) >> 4 : 4);
                            // Bit 0 of TC picks the check type used by crc16Update and by the
                            // frame-length calculations.
                            t1.edcType = (char)(tc[t1Group] & 1);
                            long currentEtu = params.etu;
                            // Character waiting time = (2^CWI + 11) * etu + 1. Example: CWI 13 and
                            // etu 105 give 8203 * 105 + 1 = 861316.
                            t1.charWaitTime = ((1 << cwi) + 11) * currentEtu + 1L;
                            // Block waiting time = 11 * etu + 2^BWI * 100000 + 1. Example: BWI 4
                            // and etu 105 give 1155 + 1600000 + 1 = 1601156.
                            t1.blockWaitTime = currentEtu * 11L + ((1 << bwi) * 1000000L / 10L + 1L);
                        }

                        if (6L == channel.protocolType) {
                            CodingParams.Mask protocols = params.protocols;
                            // With TA2 present, only the protocol in its low nibble is selected;
                            // otherwise every supported protocol is offered.
                            protocols.selected = specificMode ? 1 << (ta[1] & 15) : protocols.supported;
                        }

                        // Bit 16 is always set on success, matching the initial value written by
                        // resetParams.
                        params.protocols.supported |= 65536L;
                        return 0L;
                    }
                }
            }
        }

        return -993L;
    }

    /**
     * Collects one reply from txBuffer into the receive buffer. It returns 0 with the whole
     * response copied to io.output once no chaining is pending, -992 if the receive buffer or
     * output overflows, and -994 when more data must follow.
     */
    public static long flushOutput(ProtocolCodec.Session session) {
        if (session.params.checksumEnabled) {
            invertBits(session.txBuffer.data, session.txBuffer.length, 0);
        }

        // The first reply after startup is consumed without being stored, and -994 asks for
        // another round.
        if (session.startupPhase) {
            session.startupPhase = false;
        } else {
            // On overflow, sendOffset is reset so the next readChunk starts a new transfer.
            if (session.state.receivedLength + session.txBuffer.length > (long)session.state.receiveBuffer.capacity()) {
                session.state.sendOffset = 0L;
                return -992L;
            }

            System.arraycopy(session.txBuffer.data.array(), 0, session.state.receiveBuffer.array(), (int)session.state.receivedLength, (int)session.txBuffer.length);
            ProtocolState state = session.state;
            long received = state.receivedLength += session.txBuffer.length;
            // While session.chaining is set, data keeps accumulating and -994 is returned.
            if (!session.chaining) {
                if (session.io.outputCapacity < received) {
                    state.sendOffset = 0L;
                    return -992L;
                }

                System.arraycopy(state.receiveBuffer.array(), 0, session.io.output.array(), 0, (int)session.state.receivedLength);
                session.io.outputLength = session.state.receivedLength;
                session.state.sendOffset = 0L;
                return 0L;
            }
        }

        return -994L;
    }

    /**
     * Interprets the block in txBuffer against the current phase and decides the next phase. It
     * returns -994 when encodeFrame must send another block, 0 when the full response is in
     * io.output, and a negative error otherwise. Error results reset the phase and drop the
     * receive buffer.
     */
    public final long decodeFrame(ProtocolCodec.Session session, ReaderConfig.Settings settings) {
        ProtocolCodec.Frame frame = new ProtocolCodec.Frame();
        new Transport();
        // Clearing this flag tells the next encodeFrame that its previous block was answered, so
        // it keeps the phase instead of restarting at 0.
        session.state.frameSent = false;
        if (session.params.checksumEnabled) {
            invertBits(session.txBuffer.data, session.txBuffer.length, 0);
        }

        session.state.wtx = 0;
        // Expected frame size is NAD, PCB, LEN, the information field and one or two check bytes.
        // Example: LEN 4 with CRC gives 9 bytes.
        int infoEnd = (session.txBuffer.data.get(2) & 255) + 3;
        char edcType = session.params.t1Params.edcType;
        long expectedLength = infoEnd + ((edcType & 1) != 0 ? 2 : 1);
        TxBuffer tx = session.txBuffer;
        long received = tx.length;
        boolean checksumValid;
        boolean complete;
        // The check is verified only for frames of the exact expected size; a size mismatch is
        // treated as a valid-check but incomplete frame, which later produces error code 2.
        if (received >= 4L && received == expectedLength) {
            checksumValid = crc16Update(tx.data, edcType, true, 0);
            complete = true;
        } else {
            checksumValid = true;
            complete = false;
        }

        ProtocolState state = session.state;
        long result;
        done:
        {
            pending:
            {
                long nextPhase;
                phaseChange:
                {
                    // Any accepted frame clears the consecutive bad-frame counter and the pending
                    // error code.
                    if (complete && checksumValid) {
                        session.errorRetries = 0;
                        state.errorCode = 0;
                        frame.nad = tx.data.get(0);
                        frame.pcb = tx.data.get(1);
                        frame.len = tx.data.get(2);
                        System.arraycopy(tx.data.array(), 3, frame.info.array(), 0, frame.len & 255);
                        long phase = state.phase;
                        // Phase 193 waits for the answer to the IFS request sent at startup.
                        if (phase == 193L) {
                            byte pcb = frame.pcb;
                            // A PCB of 225 echoes the request. Its information byte becomes the
                            // current IFS and the exchange moves on to sending data.
                            if ((pcb & 255) == 225) {
                                state.ifsc = (char)frame.info.get(0);
                                state.phase = 2L;
                                break pending;
                            }

                            // Any PCB with both bits 0x80 and 0x02 set also moves on to phase 2.
                            if ((pcb & 130) == 130) {
                                state.phase = 2L;
                                break pending;
                            }

                            // The third unexpected reply in this phase switches to sending a
                            // resynchronisation request (phase 192).
                            if (state.retryCount++ == 2) {
                                state.retryCount = 0;
                                state.phase = 192L;
                                break pending;
                            }

                            state.phase = 3L;
                        } else if (phase != 192L) {
                            byte pcb = frame.pcb;
                            if ((pcb & 128) == 0) {
                                // information block
                                char receiveSeq = state.receiveSeq;
                                // Bit 0x40 of the PCB is the sender's sequence number; it must
                                // equal the expected receiveSeq, which toggles after each accepted
                                // block.
                                if ((pcb & 64) >> 6 == receiveSeq) {
                                    session.startupPhase = false;
                                    state.retryCount = 0;
                                    state.savedState = 0L;
                                    state.receiveSeq = (char)(receiveSeq ^ 1);
                                    // required is the total once this block is appended; it is
                                    // checked against the 128 KiB receive buffer and, for the last
                                    // block, against the output capacity.
                                    long required = state.receivedLength + (long)(frame.len & 255);
                                    if (required > (long)state.receiveBuffer.capacity()) {
                                        result = -992L;
                                        break done;
                                    }

                                    System.arraycopy(frame.info.array(), 0, state.receiveBuffer.array(), (int)state.receivedLength, frame.len & 255);
                                    long total = state.receivedLength += (long)(frame.len & 255);
                                    // Bit 0x20 means the card has more blocks. Phase 3 makes
                                    // encodeFrame send an acknowledging receive-ready block, and
                                    // -994 is returned.
                                    if ((frame.pcb & 32) != 0) {
                                        state.phase = 3L;
                                        session.chaining = true;
                                        break pending;
                                    }

                                    // A final information block from the card also acknowledges
                                    // the block just sent, so the send sequence number toggles.
                                    state.sendSeq ^= 1;
                                    session.chaining = false;
                                    Session.IoBuffers io = session.io;
                                    if (io.outputCapacity < required) {
                                        result = -992L;
                                        break done;
                                    }

                                    io.outputLength = total;
                                    System.arraycopy(state.receiveBuffer.array(), 0, session.io.output.array(), 0, (int)state.receivedLength);
                                    result = 0L;
                                    break done;
                                }

                                // A wrong sequence number is recorded as error 2, and the phase is
                                // saved once so it can be restored after recovery.
                                state.errorCode = 2;
                                if (state.savedState == 0L) {
                                    state.savedState = phase;
                                }

                                // Retries happen on the first two occurrences and
                                // resynchronisation on the third. A pending supervisory request
                                // (phase bits 0xC0 set, 0x20 clear) is simply resent; otherwise a
                                // receive-ready block carrying the error is sent.
                                if (state.retryCount++ != 2) {
                                    if (192L == (phase & 192L) && 0L == (phase & 32L)) {
                                        break pending;
                                    }

                                    state.phase = 3L;
                                    break pending;
                                }

                                state.retryCount = 0;
                                state.phase = 192L;
                                break pending;
                            }

                            // PCB values with top bits 11 are supervisory blocks; the else branch
                            // handles top bits 10.
                            if ((pcb & 192) != 128) {
                                // supervisory block
                                session.startupPhase = false;
                                // A PCB of -28 ends the exchange with -999.
                                if (pcb == -28) {
                                    result = -999L;
                                    break done;
                                }

                                // Each handled request saves the current phase and switches to the
                                // phase with the matching response code. Example: an IFS request
                                // (-63) switches to 225, whose response encodeFrame builds with
                                // PCB -31. Other PCB values reach -998.
                                switch (pcb) {
                                    case -63:
                                        state.ifsc = (char)tx.data.get(3);
                                        state.savedState = state.phase;
                                        nextPhase = 225L;
                                        break phaseChange;
                                    // An abort request is answered from phase 226, after which
                                    // encodeFrame returns the exchange to phase 1.
                                    case -62:
                                        state.phase = 226L;
                                        break pending;
                                    // The waiting-time extension byte is stored so encodeFrame can
                                    // echo it in the response.
                                    case -61:
                                        state.wtx = (char)tx.data.get(3);
                                        state.savedState = state.phase;
                                        nextPhase = 227L;
                                        break phaseChange;
                                    default:
                                        break;
                                }
                            } else {
                                // receive-ready block
                                char sequence = (char)((pcb & 16) >> 4);
                                // Bit 0x10 of the PCB is the sequence number the card expects
                                // next; when it differs from sendSeq while chaining, the previous
                                // block is acknowledged.
                                char sendSeq = state.sendSeq;
                                // The acknowledged chained block is consumed: offset and remaining
                                // move by one block size, sendSeq toggles, and phase 2 sends the
                                // next slice.
                                if (sequence != sendSeq && state.sendChaining) {
                                    state.retryCount = 0;
                                    session.startupPhase = false;
                                    char blockSize = state.blockSize;
                                    state.sendOffset = state.sendOffset + blockSize;
                                    state.remaining -= (long)blockSize;
                                    state.sendSeq = (char)(sendSeq ^ 1);
                                    state.phase = 2L;
                                    break pending;
                                }

                                // A request for the block just sent is answered by resending it,
                                // up to two times.
                                if (sequence == sendSeq && 2L == phase) {
                                    session.startupPhase = false;
                                    if (state.retryCount++ < 2) {
                                        state.phase = 2L;
                                        break pending;
                                    }
                                }

                                // Other receive-ready blocks use the same retry budget: a pending
                                // supervisory request is resent, or a receive-ready block is sent,
                                // until the third failure.
                                if (state.retryCount++ < 2) {
                                    if (192L == (phase & 192L) && 0L == (phase & 32L)) {
                                        break pending;
                                    }

                                    state.phase = 3L;
                                    break pending;
                                }

                                state.retryCount = 0;
                                if (state.savedState == 0L) {
                                    state.savedState = phase;
                                }

                                // Outside startup the failure turns into a resynchronisation
                                // request. During startup, Transport.process runs; a nonzero
                                // return gives -997, and otherwise the result falls through to
                                // -998.
                                if (!session.startupPhase) {
                                    state.phase = 192L;
                                    break pending;
                                }

                                session.lastResult = 0L;
                                if (Transport.process(session, settings) != 0L) {
                                    result = -997L;
                                    break done;
                                }
                            }
                        } else {
                            // Phase 192 waits for the resynchronisation response, PCB 224.
                            byte pcb = frame.pcb;
                            // The short-circuit means resyncRetries counts only non-224 replies.
                            // The first two resend the request; the third calls Transport.process.
                            if ((pcb & 255) != 224 && session.resyncRetries++ >= 2) {
                                session.resyncRetries = 0;
                                session.lastResult = 0L;
                                if (Transport.process(session, settings) != 0L) {
                                    result = -997L;
                                    break done;
                                }
                            } else {
                                if ((pcb & 255) != 224) {
                                    state.phase = 192L;
                                    break pending;
                                }

                                // A resynchronisation response restarts both sequence numbers and
                                // the retry count.
                                state.retryCount = 0;
                                state.receiveSeq = 0;
                                state.sendSeq = 0;
                                session.startupPhase = false;
                                state.phase = 4L;
                            }
                        }
                    } else {
                        // Error code 1 marks a bad check and 2 a bad frame length; encodeFrame
                        // puts it in the low bits of the receive-ready PCB.
                        state.errorCode = (char)(checksumValid ? 2 : 1);
                        if (state.savedState == 0L) {
                            state.savedState = state.phase;
                        }

                        // The first two bad frames in a row resend the pending supervisory request
                        // or ask for a retransmit through phase 3. The third leads to
                        // resynchronisation or, during startup, to Transport.process.
                        if (session.errorRetries++ < 2) {
                            long phase = state.phase;
                            if (192L == (phase & 192L) && 0L == (phase & 32L)) {
                                break pending;
                            }

                            nextPhase = 3L;
                            break phaseChange;
                        }

                        session.errorRetries = 0;
                        if (!session.startupPhase) {
                            state.phase = 192L;
                            break pending;
                        }

                        session.lastResult = 0L;
                        if (Transport.process(session, settings) != 0L) {
                            result = -997L;
                            break done;
                        }
                    }

                    // Branches that set no result or pending phase end here with -998.
                    result = -998L;
                    break done;
                }

                // Reached only through phaseChange, which applies the phase chosen by a branch
                // before reporting -994.
                state.phase = nextPhase;
            }

            result = -994L;
        }

        state = session.state;
        // The third time a resynchronisation request is pending, the exchange gives up with -998.
        if (state.phase == 192L && state.resyncCount++ == 2) {
            result = -998L;
        }

        // Any final result resets the exchange. The phase returns to 193 if recovery started from
        // the IFS request, and to 1 otherwise.
        if (result != -994L) {
            if (state.savedState == 193L) {
                state.phase = 193L;
            } else {
                state.phase = 1L;
            }

            if (state.receiveBuffer != null) {
                state.receiveBuffer = null;
            }

            state.savedState = 0L;
            state.nad = 0;
        }

        return result;
    }

    /**
     * Builds the next outgoing block for the current phase and appends it to rxBuffer as NAD, PCB,
     * LEN, information and check bytes. It returns 0 when a block was written, -992 if the output
     * capacity is below 2, and -996 when an error has no saved phase to return to.
     */
    public final long encodeFrame(ProtocolCodec.Session session) {
        RxBuffer rx = session.rxBuffer;
        ProtocolCodec.Frame frame = new ProtocolCodec.Frame();
        ProtocolState state = session.state;
        // If decodeFrame never cleared this flag, the last block went unanswered and the exchange
        // restarts from phase 0.
        if (state.frameSent) {
            state.phase = 0L;
        }

        state.frameSent = true;
        // Phase numbers equal the unsigned PCB of the supervisory block the phase sends; for
        // example 192 sends PCB -64, which is 0xC0.
        int phase = (int)state.phase;
        frameReady:
        {
            informationBlock:
            {
                ifsRequest:
                {
                    startTransfer:
                    {
                        // Phase 0 first sends an IFS request and marks startup. Phases 0 and 1
                        // both reset the counters and allocate a fresh receive buffer before
                        // setting up the transfer.
                        if (phase == 0 || phase == 1) {
                            if (phase == 0) {
                                state.phase = 193L;
                                session.startupPhase = true;
                            }

                            state.resyncCount = 0;
                            session.chaining = false;
                            session.errorRetries = 0;
                            session.resyncRetries = 0;
                            if (state.receiveBuffer != null) {
                                state.receiveBuffer = null;
                            }

                            // The capacity check runs before the 128 KiB allocation, and a
                            // too-small output returns -992.
                            if (session.io.outputCapacity < 2L) {
                                return -992L;
                            }

                            state.receiveBuffer = ByteBuffer.allocate(131072);
                            if (session.state.receiveBuffer == null) {
                                return -997L;
                            }
                        } else if (phase == 2) {
                            break informationBlock;
                        } else if (phase == 3) {
                            // receive-ready block, carrying the error code if any
                            frame.nad = (byte)state.nad;
                            // Receive-ready PCB = 0x80 | receiveSeq << 4 | error code. Example:
                            // receiveSeq 1 with a check error gives 0x91.
                            int pcb = state.receiveSeq << 4 | 128;
                            char errorCode = state.errorCode;
                            frame.pcb = (byte)(pcb | errorCode);
                            // Reporting an error consumes it and restores the phase saved when it
                            // occurred. Without a saved phase, the exchange returns to phase 1 and
                            // -996 is returned.
                            if (errorCode != 0) {
                                state.errorCode = 0;
                                long savedState = state.savedState;
                                if (savedState == 0L) {
                                    state.phase = 1L;
                                    return -996L;
                                }

                                state.phase = savedState;
                            }

                            frame.len = 0;
                            frame.info = null;
                            break frameReady;
                        } else if (phase != 4) {
                            char value;
                            switch (phase) {
                                // The resynchronisation request also resets the send sequence
                                // number to 0.
                                case 192:
                                    frame.nad = (byte)state.nad;
                                    frame.pcb = -64;
                                    frame.len = 0;
                                    frame.info = null;
                                    state.sendSeq = 0;
                                    break frameReady;
                                case 193:
                                    break ifsRequest;
                                case 194:
                                    frame.nad = (byte)state.nad;
                                    frame.pcb = -62;
                                    frame.len = 0;
                                    frame.info = null;
                                    break frameReady;
                                // The IFS response restores the phase saved when the request
                                // arrived, then echoes the current IFS in its one information
                                // byte.
                                case 225:
                                    long savedState = state.savedState;
                                    if (savedState != 0L) {
                                        state.phase = savedState;
                                    }

                                    frame.nad = (byte)state.nad;
                                    frame.pcb = -31;
                                    frame.len = 1;
                                    value = state.ifsc;
                                    break;
                                case 226:
                                    state.phase = 1L;
                                    frame.nad = (byte)state.nad;
                                    frame.pcb = -30;
                                    frame.len = 0;
                                    frame.info = null;
                                    break frameReady;
                                // The waiting-time response returns to the saved phase and echoes
                                // the value stored by decodeFrame.
                                case 227:
                                    state.phase = state.savedState;
                                    frame.nad = (byte)state.nad;
                                    frame.pcb = -29;
                                    frame.len = 1;
                                    value = state.wtx;
                                    break;
                                default:
                                    break frameReady;
                            }

                            frame.info.put(0, (byte)value);
                            break frameReady;
                        }
                    }

                    // The transfer starts over from the beginning of io.input, using the card's
                    // IFS from the ATR.
                    state.remaining = session.io.inputLength;
                    state.sendOffset = 0L;
                    state.receivedLength = 0L;
                    state.ifsc = session.params.t1Params.ifsc;
                    state.retryCount = 0;
                    state.savedState = 0L;
                    state.sendChaining = false;
                }

                // During startup the first block is the IFS request carrying ifsd; data blocks
                // follow once decodeFrame accepts the response.
                if (state.phase == 193L) {
                    state.phase = 193L;
                    frame.nad = (byte)state.nad;
                    frame.pcb = -63;
                    frame.len = 1;
                    frame.info.put(0, (byte)state.ifsd);
                    session.startupPhase = true;
                    break frameReady;
                }

                state.phase = 2L;
            }

            // The block size is the smaller of the card's IFS and our IFSD; for example ifsc 254
            // and ifsd 32 give 32.
            state.phase = 2L;
            char ifsc = state.blockSize = state.ifsc;
            char ifsd = state.ifsd;
            if (ifsc > ifsd) {
                state.blockSize = ifsd;
            }

            long remaining = state.remaining;
            char blockSize = state.blockSize;
            byte length;
            // The chaining bit is set whenever more data remains than one block holds. Example:
            // 300 bytes with a block size of 254 send 254 with PCB 0x20; after the
            // acknowledgement, 46 bytes follow with PCB 0x40.
            if (remaining > blockSize) {
                state.sendChaining = true;
                length = (byte)blockSize;
            } else {
                state.sendChaining = false;
                length = (byte)((int)remaining);
            }

            frame.len = length;
            frame.nad = (byte)state.nad;
            // Bit 0x40 carries the send sequence number, which decodeFrame toggles when a block is
            // acknowledged.
            int sequenceBits = state.sendSeq << 6;
            frame.pcb = (byte)((state.sendChaining ? 32 : 0) | sequenceBits);
            System.arraycopy(session.io.input.array(), (int)session.state.sendOffset, frame.info.array(), 0, frame.len & 255);
        }

        // The block is written after any bytes already in rxBuffer; zero-length frames have a null
        // info buffer, so only a positive length is copied.
        rx.data.put((int)rx.length, frame.nad);
        rx.data.put((int)rx.length + 1, frame.pcb);
        rx.data.put((int)rx.length + 2, frame.len);
        if ((frame.len & 255) > 0) {
            System.arraycopy(frame.info.array(), 0, rx.data.array(), (int)(rx.length + 3L), frame.len & 255);
        }

        // The check is appended after the information field, and bit inversion then covers the
        // whole frame, check bytes included.
        crc16Update(rx.data, session.params.t1Params.edcType, false, (int)rx.length);
        CodingParams params = session.params;
        if (params.checksumEnabled) {
            invertBits(rx.data, (long)(((params.t1Params.edcType & 1) != 0 ? 5 : 4) + (frame.len & 255)), (int)rx.length);
        }

        // Frame size = 3 header bytes + information + 2 CRC bytes or 1 XOR byte; for example 46
        // information bytes with CRC add 51.
        rx.length += (long)(((session.params.t1Params.edcType & 1) != 0 ? 5 : 4) + (frame.len & 255));
        return 0L;
    }

    /**
     * Replaces the coding parameters with fresh defaults while keeping the same window and span
     * objects, and restarts the block exchange at phase 0 with both sequence numbers at 0.
     */
    public final void resetParams(ProtocolCodec.Session session) {
        CodingParams current = session.params;
        ProtocolCodec.Window window = current.window;
        ProtocolCodec.Span span = current.span;
        CodingParams params = new CodingParams();
        session.params = params;
        params.window = window;
        params.span = span;
        params.protocols.supported = 65536L;
        ProtocolState state = session.state;
        state.phase = 0L;
        state.sendSeq = 0;
        state.receiveSeq = 0;
        long maxIfsd = session.channel.maxIfsd;
        // A maximum IFSD from 1 to 253 is used as is; 0 or anything from 254 up gives 254.
        // Example: 300 gives 254 and 32 gives 32.
        state.ifsd = maxIfsd != 0L && maxIfsd < 254L ? (char)((int)maxIfsd) : '\u00fe';
    }

    /**
     * One block being built or read; info holds up to 255 bytes because LEN is a single byte read
     * as unsigned.
     */
    public final class Frame {
        ByteBuffer info = ByteBuffer.allocate(255);
        byte nad;
        byte pcb;
        byte len;

        public Frame() {
        }
    }

    /**
     * Lc and Le of the last command buffered by bufferInput; le is 256 when a five-byte command
     * has a zero Le byte.
     */
    public final class Counters {
        long lc;
        long le;

        public Counters() {
        }
    }

    public final class CodingParams {
        /**
         * When set, frames and buffered commands are bit-reversed and complemented by invertBits
         * in both directions.
         */
        boolean checksumEnabled;
        CodingParams.AtrBlock atr = new CodingParams.AtrBlock();
        CodingParams.Counter historical = new CodingParams.Counter();
        ProtocolCodec.Window window = new ProtocolCodec.Window();
        ProtocolCodec.Span span = new ProtocolCodec.Span();
        short fiIndex;
        short diIndex;
        short programmingCurrent;
        short programmingVoltage;
        short extraGuardTime;
        /**
         * etu is in microseconds, computed by decodeHeader from the clock in Hz.
         */
        long etu;
        long guardTime;
        CodingParams.Mask protocols = new CodingParams.Mask();
        CodingParams.Rate t0Params = new CodingParams.Rate();
        CodingParams.Layout t1Params = new CodingParams.Layout();
        /**
         * Search mode 0 keeps default rates, 1 follows TA1, and other values start from preset fi
         * and di.
         */
        ProtocolCodec.SearchState search = new ProtocolCodec.SearchState();

        public final class AtrBlock {
            byte[] bytes;
            char length;
        }

        public final class Counter {
            int count;
        }

        public final class Mask {
            long supported;
            long selected;
        }

        public final class Rate {
            char waitingInteger;
            long waitingTime;
        }

        /**
         * T=1 values from decodeHeader. ifsc seeds ProtocolState.ifsc at each transfer, and
         * edcType bit 0 selects CRC over the one-byte XOR check.
         */
        public final class Layout {
            char ifsc;
            char cwi;
            char bwi;
            char edcType;
            long charWaitTime;
            long blockWaitTime;
        }
    }

    /**
     * Reader capabilities consulted by decodeHeader and the IFSD setup; protocolType receives 5 or
     * 6 from decodeHeader.
     */
    public final class ChannelState {
        long flags;
        long options;
        long timeout;
        long delay;
        long protocolType;
        long status;
        /**
         * Clock values here are multiplied by 1000 to get Hz, the same unit as the clock table
         * entries.
         */
        ChannelState.Range clockRange = new ChannelState.Range();
        ChannelState.DataRate dataRate = new ChannelState.DataRate();
        /**
         * Upper bound for the IFSD that openSession and resetParams offer to the card.
         */
        long maxIfsd;
        long counter;
        ChannelState.Table dataRates = new ChannelState.Table();
        /**
         * An empty or unallocated clock table is filled from clockRange by decodeHeader.
         */
        ChannelState.ClockTable clocks = new ChannelState.ClockTable();

        public ChannelState() {
        }

        public final class ClockTable {
            long[] values;
            char count;
        }

        public final class Range {
            long low;
            long high;
        }

        public final class DataRate {
            long defaultValue;
            long maxValue;
        }

        public final class Table {
            long[] values;
            char count;
        }
    }

    /**
     * Per-connection state shared by every method of the codec; params may be swapped out by
     * resetParams.
     */
    public final class Session {
        ProtocolCodec.KeyStore keyStore = new ProtocolCodec.KeyStore();
        ProtocolCodec.CodingParams params = new ProtocolCodec.CodingParams();
        Session.IoBuffers io = new Session.IoBuffers();
        long reserved;
        long lastResult;
        ChannelState channel;
        /**
         * Holds bytes received from the device: decodeFrame reads it as the incoming block, and
         * flushOutput and copyOutput move it to io.output.
         */
        ProtocolCodec.TxBuffer txBuffer;
        /**
         * Holds outgoing bytes: encodeFrame appends framed blocks, and bufferInput and readChunk
         * copy commands into it.
         */
        ProtocolCodec.RxBuffer rxBuffer;
        ProtocolCodec.Counters counters;
        ProtocolState state;
        /**
         * True from the initial IFS request until a valid reply; while set, flushOutput skips one
         * reply and failures call Transport.process instead of resynchronising.
         */
        boolean startupPhase;
        /**
         * Set by decodeFrame while the card sends chained blocks, so the response is not yet
         * complete.
         */
        boolean chaining;
        /**
         * Count consecutive bad frames and non-response replies to a resynchronisation request;
         * the third of either escalates.
         */
        byte errorRetries;
        byte resyncRetries;

        public Session() {
            this.channel = new ChannelState();
            this.txBuffer = new ProtocolCodec.TxBuffer();
            this.rxBuffer = new ProtocolCodec.RxBuffer();
            this.counters = new ProtocolCodec.Counters();
            this.state = new ProtocolState();
        }

        public final class IoBuffers {
            long outputLength;
            ByteBuffer input;
            long inputLength;
            ByteBuffer output;
            long outputCapacity;
        }
    }

    public final class SearchState {
        /**
         * guardMode records whether TC1 was 0 (mode 2) or 255 (mode 1).
         */
        char mode;
        short fi;
        short di;
        long clock;
        long dataRate;
        char guardMode;
    }

    public final class Span {
        final long start = 0L;
        final long end = 0L;

        public Span() {
        }
    }

    public final class Window {
        final long start = 0L;
        final long end = 0L;

        public Window() {
        }
    }

    /**
     * Block-exchange state carried between encodeFrame and decodeFrame calls, or between readChunk
     * and flushOutput.
     */
    public final class ProtocolState {
        char ifsc;
        char ifsd;
        long receivedLength;
        long sendOffset;
        long remaining;
        char errorCode;
        boolean sendChaining;
        char nad;
        /**
         * Phase to restore after an error or a supervisory request; 0 means none is saved.
         */
        long savedState;
        /**
         * retryCount limits repeats of one block to three tries, and resyncCount ends the exchange
         * on the third pending resynchronisation.
         */
        char retryCount;
        char resyncCount;
        /**
         * One-bit sequence numbers, each toggled with XOR 1.
         */
        char receiveSeq;
        char sendSeq;
        /**
         * Codes: 0 start with IFS request, 1 start transfer, 2 send information, 3 send
         * receive-ready, 4 after resynchronisation; 192 and up are supervisory PCB values.
         */
        long phase;
        char wtx;
        ByteBuffer receiveBuffer;
        boolean frameSent;
        /**
         * Size of the current information slice; decodeFrame uses it to advance sendOffset when a
         * chained block is acknowledged.
         */
        char blockSize;
    }

    /**
     * length counts the valid bytes in data; capacity is raised to 288 by openSession.
     */
    public final class TxBuffer {
        ByteBuffer data;
        long capacity;
        long length;
    }

    /**
     * length is the write position for the next appended frame or command and must stay below
     * capacity.
     */
    public final class RxBuffer {
        ByteBuffer data;
        long capacity;
        long length;
    }

    public final class KeyStore {
        int count;
        KeyStore.Sequence sequence = new KeyStore.Sequence();
        KeyStore.Chunk chunk = new KeyStore.Chunk();
        KeyStore.Triple triple = new KeyStore.Triple();
        KeyStore.Record record = new KeyStore.Record();

        public final class Record {
            int length;
            byte[] data = new byte[32];
        }

        public final class Chunk {
            int length;
            byte[] data = new byte[33];
        }

        public final class Triple {
            short first;
            short second;
            short third;
        }

        public final class Sequence {
            int length;
            byte[] data = new byte[33];
        }
    }
}
