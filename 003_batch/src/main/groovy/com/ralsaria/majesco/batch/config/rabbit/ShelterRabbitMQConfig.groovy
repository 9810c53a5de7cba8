/*
 * Defines the connection, template and writer for the broker destination bound to the
 * shelter.rabbitmq.shelter prefix, mirroring SayRabbitMQConfig with its own bean names. Properties
 * under that prefix fill the exchange, the routing key and a separate RabbitProperties bean. That
 * bean yields a connection factory, the factory backs a RabbitTemplate, and the template is
 * wrapped in a queue writer. The logging post-processor also decorates this template.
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
@ConfigurationProperties(prefix = 'shelter.rabbitmq.shelter')
class ShelterRabbitMQConfig extends AbstractRabbitMQConfig {

    /**
     * Bound from shelter.rabbitmq.shelter.exchange. It is used as the template's default exchange.
     */
    String exchange
    String routingKey

    @Bean
    @ConfigurationProperties(prefix = 'shelter.rabbitmq.shelter')
    RabbitProperties shelterRabbitProperties() {
        return new RabbitProperties()
    }

    @Bean
    ConnectionFactory shelterConnectionFactory(RabbitProperties shelterRabbitProperties) {
        return connectionFactory(shelterRabbitProperties)
    }

    @Bean
    RabbitTemplate shelterRabbitTemplate(ConnectionFactory shelterConnectionFactory, MessageConverter messageConverter) {
        RabbitTemplate template = new RabbitTemplate(shelterConnectionFactory)
        template.setExchange(exchange)
        template.setMessageConverter(messageConverter)
        // A RetryTemplate built with the no-argument constructor uses Spring Retry's default
        // policy.
        template.setRetryTemplate(new RetryTemplate())
        template.setRoutingKey(routingKey)
        return template
    }
    @Bean
    IQueueWriter<?> shelterRabbitMQWriter(RabbitTemplate shelterRabbitTemplate) {
        // The writer is tied to the shelter template and its fixed exchange and routing key.
        return new RabbitMQWriter(rabbitTemplate: shelterRabbitTemplate)
    }
}
