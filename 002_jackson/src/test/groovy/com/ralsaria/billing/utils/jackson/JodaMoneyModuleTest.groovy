/*
 * Checks that JodaMoneyModule writes Money as a bare JSON number and reads numbers or numeric
 * strings back as US dollars.
 */
package com.ralsaria.billing.utils.jackson

import com.fasterxml.jackson.databind.ObjectMapper
import org.joda.money.Money
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals

class JodaMoneyModuleTest {

    ObjectMapper mapper = new ObjectMapper().registerModule(new JodaMoneyModule())

    @Test
    void writesTheAmountAndReadsItBackAsUsd() {
        assertEquals('{"due":12.50}', mapper.writeValueAsString([due: Money.parse('USD 12.50')]))
        assertEquals(Money.parse('USD 12.50'), mapper.readValue('12.50', Money))
        assertEquals(Money.parse('USD 5'), mapper.readValue('5', Money))
        assertEquals(Money.parse('USD 3.50'), mapper.readValue('"3.50"', Money))
        // Three decimal places are rounded to cents, and 12.345 goes up to 12.35.
        assertEquals(Money.parse('USD 12.35'), mapper.readValue('12.345', Money))
    }
}
