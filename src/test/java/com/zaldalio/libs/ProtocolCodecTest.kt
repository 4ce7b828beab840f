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
        assertEquals(0L, ProtocolCodec.decodeHeader(session))
        val t1 = session.params.t1Params
        val etu = session.params.etu
        assertEquals(2L, session.params.protocols.supported and 2L)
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
}
