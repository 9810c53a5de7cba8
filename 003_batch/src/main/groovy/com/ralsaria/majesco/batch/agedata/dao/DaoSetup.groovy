/*
 * Supplies the database settings of each environment for the DAOs that run outside the Spring
 * context. The values come from application.properties on the classpath, overlaid by
 * application-<env>.properties when that file exists, the same files and keys the Spring run
 * reads.
 */
package com.ralsaria.majesco.batch.agedata.dao

import com.ralsaria.majesco.batch.agedata.model.DbConstants
import com.ralsaria.majesco.batch.config.BatchConstants

class DaoSetup {

	static DbConstants loadDevBpmsCoreConstants() { bpmsCoreConstants('dev') }

	static DbConstants loadUnitBpmsCoreConstants() { bpmsCoreConstants('unit') }

	static DbConstants loadFoundationBpmsCoreConstants() { bpmsCoreConstants('foundation') }

	static BatchConstants loadDevStgBaseConstants() { stgBaseConstants('dev') }

	static BatchConstants loadUnitStgBaseConstants() { stgBaseConstants('unit') }

	static BatchConstants loadFoundationStgBaseConstants() { stgBaseConstants('foundation') }

	private static DbConstants bpmsCoreConstants(String env) {
		Properties properties = load(env)
		new DbConstants(properties.'bpmsCoreDb.dbDriver', properties.'bpmsCoreDb.dbUrl',
				properties.'bpmsCoreDb.dbUser', properties.'bpmsCoreDb.dbPassword')
	}

	private static BatchConstants stgBaseConstants(String env) {
		Properties properties = load(env)
		new BatchConstants(dbDriver: properties.'majescoDb.dbDriver', stgBaseUrl: properties.'majescoDb.stgBaseUrl',
				stgBaseUser: properties.'majescoDb.stgBaseUser', stgBasePassword: properties.'majescoDb.stgBasePassword')
	}

	private static Properties load(String env) {
		Properties properties = new Properties()
		['/application.properties', "/application-${env}.properties"].each { name ->
			DaoSetup.getResourceAsStream(name)?.withStream { properties.load(it) }
		}
		properties
	}
}
