/*
 * Exercises ProtocolCodec's ATR decoding and command buffering on bare sessions made from a codec
 * instance. The decoding tests fill the ATR bytes and their count, which is held in a char, and
 * call decodeHeader, which must return 0 on success or -995 when the clock and rate search fails.
 * They then read the protocols offered and the waiting times from the session's params. The last
 * test buffers a short case 4 command and reads chunks afterwards.
 */
package com.zaldalio.libs

import org.junit.Assert.assertEquals
import org.junit.Test

class ProtocolCodecTest {
    @Test
    fun t1WaitingTimesArePowersOfTwoOfTheAtrsIntegers() {
        val session = ProtocolCodec().Session()
        // T=1 offered twice; TB3 = 0x75: BWI 7, CWI 5.
        session.params.atr.bytes = byteArrayOf(0x3B, 0x80.toByte(), 0x81.toByte(), 0x21, 0x75, 0x55)
        session.params.atr.length = 6.toChar()
        // T0 0x80 and TD1 0x81 announce only the next TD byte, and TD2 0x21 announces TB3. The
        // last byte is TCK, so T0 through TCK XOR to zero.
        assertEquals(0L, ProtocolCodec.decodeHeader(session))
        val t1 = session.params.t1Params
        val etu = session.params.etu
        assertEquals(2L, session.params.protocols.supported and 2L)
        // With CWI 5 and BWI 7, the expected values trace to 43 etu + 1 and to 11 etu + 12,800,000
        // + 1.
        assertEquals(((1 shl 5) + 11) * etu + 1, t1.charWaitTime)
        assertEquals(etu * 11 + (1 shl 7) * 100000L + 1, t1.blockWaitTime)
    }

    @Test
    fun t0WaitingTimeIsTheWaitingIntegerTimes960TimesD() {
        val session = ProtocolCodec().Session()
        // T=0 only, no interface bytes: WI 10 and Di 1 (D = 1) by default.
        session.params.atr.bytes = byteArrayOf(0x3B, 0x00)
        session.params.atr.length = 2.toChar()
        assertEquals(0L, ProtocolCodec.decodeHeader(session))
        assertEquals(1L, session.params.protocols.supported and 1L)
        assertEquals(10 * 960 * session.params.etu + 1, session.params.t0Params.waitingTime)
    }

    private fun atr(vararg bytes: Int) = ProtocolCodec().Session().also {
        it.params.atr.bytes = bytes.map { b -> b.toByte() }.toByteArray()
        it.params.atr.length = bytes.size.toChar()
        // Search mode 1 is what the rate-search test below relies on for decodeHeader to choose a
        // data rate or fail.
        it.params.search.mode = 1.toChar()
    }

    @Test(timeout = 10000)
    fun clockAndRateSearchPicksTheMatchingRateOrFails() {
        // TA1 0x13: Fi 372, D 4; at 4 MHz the second rate is the one within 1%.
        val matching = atr(0x3B, 0x10, 0x13)
        matching.channel.clockRange.low = 4000
        matching.channel.clockRange.high = 4000
        // In integer division, 4 × 4,000,000 / 372 is 43,010, which the second listed rate equals
        // and from which 9600 is far.
        matching.channel.dataRates.values = longArrayOf(9600, 4 * 4000000L / 372)
        matching.channel.dataRates.count = 2.toChar()
        assertEquals(0L, ProtocolCodec.decodeHeader(matching))
        assertEquals(4 * 4000000L / 372, matching.params.search.dataRate)

        // Fi index 0 cannot be lowered when no rate matches: the search fails, it does not go on.
        val noRate = atr(0x3B, 0x10, 0x03)
        noRate.channel.clockRange.low = 4000
        noRate.channel.clockRange.high = 4000
        noRate.channel.dataRates.values = longArrayOf(9600, 9600)
        noRate.channel.dataRates.count = 2.toChar()
        assertEquals(-995L, ProtocolCodec.decodeHeader(noRate))

        // No clock to run the card at.
        assertEquals(-995L, ProtocolCodec.decodeHeader(atr(0x3B, 0x10, 0x13)))
    }

    @Test
    fun commandsAreBufferedWithUnsignedLengthsAndSentAfterAnEmptyOne() {
        val session = ProtocolCodec().Session()
        ProtocolCodec.openSession(session)
        // Case 4: Lc 0x80, 128 data bytes, Le 0x80.
        val command = byteArrayOf(0, 0xD6.toByte(), 0, 0, 0x80.toByte()) + ByteArray(128) + byteArrayOf(0x80.toByte())
        session.io.input = java.nio.ByteBuffer.wrap(command)
        session.io.inputLength = command.size.toLong()
        assertEquals(0L, ProtocolCodec.bufferInput(session))
        // Lc and Le are both the byte 0x80, which is -128 as a signed byte, and must read as 128.
        assertEquals(128L, session.counters.lc)
        assertEquals(128L, session.counters.le)

        session.io.outputCapacity = 258
        session.io.inputLength = 0
        val chunk = ReaderConfig.Command()
        assertEquals(0L, ProtocolCodec.readChunk(session, chunk))
        assertEquals(16, chunk.chaining.status)
        session.io.inputLength = 5
        assertEquals(0L, ProtocolCodec.readChunk(session, chunk))
        assertEquals(5L, session.rxBuffer.length)
    }
}
