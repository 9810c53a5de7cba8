/*
 * Wires the nightly batch job, whose single step runs the start tasklet, while an injected
 * listener observes the whole job. The custom batch configurer discards the data source Spring
 * offers, so job metadata stays out of the database.
 */
package com.ralsaria.majesco.batch.config

import com.ralsaria.majesco.batch.processor.PolicyReplicationProcessor
import com.ralsaria.majesco.batch.tasklet.StartBatchTasklet

import javax.sql.DataSource

import org.springframework.batch.core.JobExecutionListener
import org.springframework.batch.core.Step
import org.springframework.batch.core.configuration.annotation.BatchConfigurer
import org.springframework.batch.core.configuration.annotation.DefaultBatchConfigurer
import org.springframework.batch.core.configuration.annotation.EnableBatchProcessing
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory
import org.springframework.batch.core.launch.support.RunIdIncrementer
import org.springframework.batch.core.step.tasklet.Tasklet
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
@EnableBatchProcessing
class BatchConfiguration {
	@Bean
	BatchConfigurer batchConfigurer(){
		return new DefaultBatchConfigurer() {
					// Ignores the data source so the batch metadata is not stored in the database
					@Override
					public void setDataSource(DataSource dataSource) {
					}
				}
	}
	

	@Bean
	def majescoNightlyBatch(JobBuilderFactory jobs, Step stepStartBatch, JobExecutionListener listener) {
		return jobs.get("majescoNightlyBatch")
				.incrementer(new RunIdIncrementer())
				.listener(listener)
				.flow(stepStartBatch)
				.end()
				.build()
	}
	
	@Bean
	Step stepStartBatch(StepBuilderFactory stepBuilderFactory, Tasklet startBatchTasklet) {
		return stepBuilderFactory.get("stepStartBatch")
				.tasklet(startBatchTasklet)
				.build()
	}
	
	@Bean
	StartBatchTasklet startBatchTasklet(){
		return new StartBatchTasklet()
	}
	@Bean
	PolicyReplicationProcessor policyReplicationProcessor(){
		return new PolicyReplicationProcessor()
	}
}
