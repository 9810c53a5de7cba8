/*
 * Spring Boot entry point for the billing batch: it starts the application context with the
 * RabbitMQ and DataSource auto-configurations excluded, then ends the JVM.
 */
package com.ralsaria.majesco.batch

import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.EnableAutoConfiguration
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration

@SpringBootApplication
@EnableAutoConfiguration(exclude = [RabbitAutoConfiguration.class, DataSourceAutoConfiguration.class])
class ShelterMajescoBillingBatchApplication {
	public static void main(String... args) throws Exception {
		// SpringApplication.exit closes the context and returns its exit code, which System.exit
		// passes to the process.
		System.exit(SpringApplication.exit(SpringApplication.run(ShelterMajescoBillingBatchApplication.class, args)))
	}
}
