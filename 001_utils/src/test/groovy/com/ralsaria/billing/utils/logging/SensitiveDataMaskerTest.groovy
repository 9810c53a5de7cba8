/*
 * Runs SensitiveDataMasker on a map, on JSON text, on XML and on log text that holds escaped XML.
 * A single masker serves all of them, built with an 80-character truncation length and a plain
 * ObjectMapper.
 */
package com.ralsaria.billing.utils.logging

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals

class SensitiveDataMaskerTest {

    SensitiveDataMasker masker = new SensitiveDataMasker(truncationProcessor: new TruncationProcessor(truncationLength: 80),
            jacksonObjectMapper: new ObjectMapper())

    @Test
    void masksJsonAndCutsItToTheTruncationLength() {
        // The map is turned into JSON before masking. The account number keeps its last four
        // digits behind one asterisk, and the password becomes a single asterisk whatever its
        // length.
        assertEquals('{"accountNumber":"*6789","password":"*"}', masker.mask([accountNumber: '123456789', password: 'secret']))
        String masked = masker.mask('{"password":"secret","note":"' + 'x' * 100 + '"}')
        // If the text were cut to 80 first, replacing secret with * would leave 75 characters, so
        // exactly 80 shows that masking runs before truncation.
        assertEquals(80, masked.length())
        assert masked.startsWith('{"password":"*","note":"xxx')
    }

    @Test
    void masksXmlAndTextWithTheirPatterns() {
        // XML is masked by element name, with the same keep-last-four rule for the instrument
        // number.
        assertEquals('<a><password>*</password><InstrumentNo>*4321</InstrumentNo></a>',
                masker.mask('<a><password>pw</password><InstrumentNo>987654321</InstrumentNo></a>'))
        // The escaped &lt; and &gt; come out as < and >, and the JSON quoted after Body: is masked
        // by its keys.
        assertEquals("(Body:'{\"userId\":\"*\",\"bankAccountNo\":\"*5678\"}' <token>*</token>)",
                masker.mask("(Body:'{\"userId\":\"jdoe\",\"bankAccountNo\":\"12345678\"}' &lt;token&gt;abcdef&lt;/token&gt;)"))
    }
}
