/*
 * Builds an environment-specific DAO and runs one query on it. BpmsCoreDao supplies the batch
 * evaluation data and StgBaseDao supplies the next business date. Each is configured from DaoSetup
 * constants for dev, unit or foundation.
 */
package com.ralsaria.majesco.batch.agedata

import com.ralsaria.majesco.batch.agedata.dao.BpmsCoreDao
import com.ralsaria.majesco.batch.agedata.dao.DaoSetup
import com.ralsaria.majesco.batch.agedata.model.BatchEvalData
import com.ralsaria.majesco.batch.dao.StgBaseDao

class DataFetchUtil {

	static BatchEvalData getBatchEvalData(final String env) {
		BpmsCoreDao bpmsCoreDao = null
		switch (env) {
			case 'dev':
				bpmsCoreDao = new BpmsCoreDao(dbConstants: DaoSetup.loadDevBpmsCoreConstants())
				break
			case 'unit':
				bpmsCoreDao = new BpmsCoreDao(dbConstants: DaoSetup.loadUnitBpmsCoreConstants())
				break
			case 'foundation':
				bpmsCoreDao = new BpmsCoreDao(dbConstants: DaoSetup.loadFoundationBpmsCoreConstants())
				break
		}
		// Only 'dev', 'unit' and 'foundation' assign a DAO. For any other env it is still null
		// here, and this call throws a NullPointerException.
		bpmsCoreDao.getBatchEvalData()
	}

	static String getNextBusinessDate(final String env) {
		StgBaseDao stgBaseDao = null
		switch (env) {
			case 'dev':
				stgBaseDao = new StgBaseDao(batchConstants: DaoSetup.loadDevStgBaseConstants())
				break
			case 'unit':
				stgBaseDao = new StgBaseDao(batchConstants: DaoSetup.loadUnitStgBaseConstants())
				break
			case 'foundation':
				stgBaseDao = new StgBaseDao(batchConstants: DaoSetup.loadFoundationStgBaseConstants())
				break
		}
		// AgeDataUtil.continueBatch parses the returned string with the MM/dd/yyyy pattern.
		stgBaseDao.getNextBusinessDate()
	}
}
