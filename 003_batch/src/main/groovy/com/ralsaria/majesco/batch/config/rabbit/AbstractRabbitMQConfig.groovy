/*
 * Builds a caching RabbitMQ connection factory from a RabbitProperties instance, so each subclass
 * can create its own broker connection from its own property prefix. Only properties that are
 * non-null are copied, so anything left unset keeps the factory's own default.
 */
package com.ralsaria.majesco.batch.config.rabbit

import org.springframework.amqp.rabbit.connection.CachingConnectionFactory
import org.springframework.amqp.rabbit.connection.ConnectionFactory
import org.springframework.boot.autoconfigure.amqp.RabbitProperties

abstract class AbstractRabbitMQConfig {

    protected ConnectionFactory connectionFactory(RabbitProperties rabbitProperties) {
        CachingConnectionFactory factory = new CachingConnectionFactory()

        String addresses = rabbitProperties.getAddresses()
        // The addresses are set unconditionally, even when they are null.
        factory.setAddresses(addresses)
        // Host and port are applied together and only when a host is configured. If the host is
        // null, any configured port is ignored.
        if(rabbitProperties.getHost()!=null){
            factory.setHost(rabbitProperties.host)
            factory.setPort(rabbitProperties.port)
        }
        if(rabbitProperties.getUsername()!=null){
            factory.setUsername(rabbitProperties.username)
        }
        if(rabbitProperties.getPassword()!=null){
            factory.setPassword(rabbitProperties.password)
        }
        if(rabbitProperties.getVirtualHost()!=null){
            factory.setVirtualHost(rabbitProperties.virtualHost)
        }

        return factory
    }
}
