/*
 * Registers a Jackson module that maps Joda Money to and from JSON. Serialization writes only the
 * bare amount as a JSON number, with no currency. Deserialization builds a USD Money from a number
 * or a string. The constructor creates both inner classes, which share no state.
 */
package com.ralsaria.billing.utils.jackson

import com.fasterxml.jackson.core.JsonGenerationException
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.StdSerializer

import org.joda.money.CurrencyUnit
import org.joda.money.Money

import java.math.RoundingMode

public class JodaMoneyModule extends SimpleModule {

	public JodaMoneyModule() {
		addSerializer Money, new JodaMoneySerializer()
		addDeserializer Money, new JodaMoneyDeserializer()
	}

	/**
	 * Reads a USD amount from a JSON number (float or whole) or from a string. <br/>
	 * Floats that can't be parsed as they are get rounded to whole cents. <br/>
	 * Strings may or may not carry the {@code USD } prefix.
	 */
	// TODO create a new jackson module and isolate only the deserializer part
	public class JodaMoneyDeserializer extends StdScalarDeserializer<Money> {
		protected JodaMoneyDeserializer() { super(Money) }

		@Override
		public Money deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			if (jp.currentToken == JsonToken.VALUE_NUMBER_FLOAT) {
				// Money.parse throws when the amount has more decimals than USD allows, so 12.345
				// fails and is retried rounded half up to cents, as "USD 12.35".
				try { return Money.parse("USD " + jp.doubleValue) } catch (ArithmeticException e) { return Money.of(CurrencyUnit.USD, jp.decimalValue, RoundingMode.HALF_UP) }
			} else if (jp.currentToken == JsonToken.VALUE_NUMBER_INT) {
				// A whole number such as 5 becomes "USD 5".
				return Money.parse("USD " + jp.intValue)
			} else if (jp.currentToken == JsonToken.VALUE_STRING) {
				if (jp.text == null) throw ctxt.wrongTokenException(jp, JsonToken.VALUE_NUMBER_FLOAT, "expected JSON Number")

				// Strings are never rounded: "USD 3.50" is parsed as it stands, "3.50" gets the
				// prefix, and an amount with too many decimals is left to Money.parse.
				return  jp.text.startsWith( "USD ") ?
						Money.parse(jp.text) :
						Money.parse("USD " + jp.text)
			}

			// Booleans, nulls, objects and arrays end up here.
			throw ctxt.wrongTokenException(jp, JsonToken.VALUE_NUMBER_FLOAT, "expected JSON Number")
		}

		@Override
		public Object deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException, JsonProcessingException {
			// Type information around the value is handled by the TypeDeserializer instead of this
			// class.
			return typeDeserializer.deserializeTypedFromAny(jp, ctxt)
		}
	}

	public class JodaMoneySerializer extends StdSerializer<Money> {
		public JodaMoneySerializer() { super(Money) }

		@Override
		public void serialize(Money value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonGenerationException {
			// Because the currency is dropped, reading the output back always yields USD.
			jgen.writeNumber(value.amount)
		}
	}
}
