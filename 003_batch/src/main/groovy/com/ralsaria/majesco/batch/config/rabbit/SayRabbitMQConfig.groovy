/*
 * Defines the connection, template and writer for one broker destination bound to the
 * shelter.rabbitmq.say prefix. The same prefix fills both this class's exchange and routingKey and
 * a dedicated RabbitProperties bean. That properties bean feeds the connection factory, the
 * factory feeds a RabbitTemplate with a fixed exchange and routing key, and the template is
 * wrapped in a queue writer.
 */
package com.ralsaria.majesco.batch.config.rabbit

import com.ralsaria.majesco.batch.rabbit.IQueueWriter
import com.ralsaria.majesco.batch.rabbit.RabbitMQWriter

import org.springframework.amqp.rabbit.annotation.EnableRabbit
import org.springframework.amqp.rabbit.connection.ConnectionFactory
import org.springframework.amqp.rabbit.core.RabbitTemplate
import org.springframework.amqp.support.converter.MessageConverter
import org.springframework.boot.autoconfigure.amqp.RabbitProperties
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.retry.support.RetryTemplate

@Configuration
@EnableRabbit
@ConfigurationProperties(prefix = 'shelter.rabbitmq.say')
class SayRabbitMQConfig extends AbstractRabbitMQConfig {

    /**
     * Bound from shelter.rabbitmq.say.exchange. It becomes the template's default exchange.
     */
    String exchange
    String routingKey

    @Bean
    @ConfigurationProperties(prefix = 'shelter.rabbitmq.say')
    RabbitProperties sayRabbitProperties() {
        return new RabbitProperties()
    }


    /**
     * The parameter name matches the bean name sayRabbitProperties, which lets Spring choose it
     * over the other RabbitProperties bean.
     */
    @Bean
    ConnectionFactory sayConnectionFactory(RabbitProperties sayRabbitProperties) {
        return connectionFactory(sayRabbitProperties)
    }

    @Bean
    RabbitTemplate sayRabbitTemplate(ConnectionFactory sayConnectionFactory, MessageConverter messageConverter) {
        RabbitTemplate template = new RabbitTemplate(sayConnectionFactory)
        template.setExchange(exchange)
        template.setMessageConverter(messageConverter)
        // A RetryTemplate built with the no-argument constructor uses Spring Retry's default
        // policy when a send fails.
        template.setRetryTemplate(new RetryTemplate())
        template.setRoutingKey(routingKey)
        return template
    }
    @Bean
    IQueueWriter<?> sayRabbitMQWriter(RabbitTemplate sayRabbitTemplate) {
        // The writer receives this template, so it publishes to the say exchange with the say
        // routing key.
        return new RabbitMQWriter(rabbitTemplate: sayRabbitTemplate)
    }
}
