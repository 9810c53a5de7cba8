/*
 * Builds the application's JSON ObjectMapper with Joda-Time and Joda-Money support. It then hands
 * that same mapper to the AMQP message converter, so message bodies serialize the same way as
 * other JSON.
 */
package com.ralsaria.majesco.batch.config

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.util.ISO8601DateFormat
import com.fasterxml.jackson.datatype.joda.JodaModule
import com.ralsaria.billing.utils.jackson.JodaMoneyModule
import org.springframework.amqp.core.MessageProperties
import org.springframework.amqp.support.converter.DefaultJackson2JavaTypeMapper
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter
import org.springframework.amqp.support.converter.MessageConverter
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder

@Configuration
class ObjectMapperConfig {

  @Bean
  public ObjectMapper jacksonObjectMapper(Jackson2ObjectMapperBuilder builder){
    // The mapper skips null and empty values and writes dates as ISO-8601 text rather than numeric
    // timestamps. configure and setDateFormat both return the mapper, so the chain's result is the
    // bean.
    builder.createXmlMapper(false)
    .modulesToInstall(new JodaMoneyModule(), new JodaModule())
    .serializationInclusion(JsonInclude.Include.NON_EMPTY)
    .build()
    .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
    .setDateFormat(new ISO8601DateFormat())
  }

  @Bean
  public MessageConverter messageConverter(ObjectMapper objectMapper) {
    // Reusing the injected mapper keeps the modules, inclusion rule and date format on message
    // bodies too.
    Jackson2JsonMessageConverter messageConverter = new Jackson2JsonMessageConverter(objectMapper)
    // With addHeader emptied, each message carries only its JSON body.
    messageConverter.setJavaTypeMapper(new DefaultJackson2JavaTypeMapper() {
      //no type headers are written to outgoing messages
      @Override
      protected void addHeader(MessageProperties properties, String headerName, Class<?> clazz) {
      }
    })
    messageConverter
  }

}
