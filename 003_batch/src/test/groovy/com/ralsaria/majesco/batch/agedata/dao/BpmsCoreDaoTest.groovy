/*
 * Builds two batches in an in-memory H2 BPMS_CORE database and checks that BpmsCoreDao summarizes
 * only the later one. It covers the counts by status, the failure list and the elapsed times.
 */
package com.ralsaria.majesco.batch.agedata.dao

import com.ralsaria.majesco.batch.agedata.model.BatchEvalData
import com.ralsaria.majesco.batch.agedata.model.DbConstants
import groovy.sql.Sql
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals

class BpmsCoreDaoTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after sql.close(), so the DAO's own
     * connection still sees the rows.
     */
    static final String URL = 'jdbc:h2:mem:bpmsCore;MODE=MSSQLServer;DB_CLOSE_DELAY=-1'

    @Test
    void countsTheLatestBatchByStatusAndListsItsFailures() {
        Sql sql = Sql.newInstance(URL, 'sa', '', 'org.h2.Driver')
        sql.execute("RUNSCRIPT FROM 'classpath:/db/BPMS_CORE.sql'")
        // The older batch has a failure, yet the expected failure list leaves out OLD_JOB, which
        // shows that only the latest batch counts.
        batch(sql, '2026-01-05 09:00:00', '2026-01-05 09:30:00', [['OLD_JOB', '99', 'OLD ERROR']])
        // CO counts as completed, SP as suspended and 99 as failed, while XX adds only to the
        // total: 5 rows give 2, 1 and 1.
        batch(sql, '2026-01-06 10:00:59', '2026-01-06 10:01:00', [['A', 'CO', null], ['B', 'CO', null], ['C', 'SP', null],
                                                                  ['BILLING_CANCEL', '99', 'NO BILLING ACCOUNT'], ['D', 'XX', null]])
        sql.close()

        BatchEvalData data = new BpmsCoreDao(dbConstants: new DbConstants('org.h2.Driver', URL, 'sa', '')).getBatchEvalData()

        assertEquals([5L, 2L, 1L, 1L], [data.batchJobsTotal, data.batchJobsCompleted, data.batchJobsFailed, data.batchJobsSuspended])
        assertEquals([['BILLING_CANCEL', 'NO BILLING ACCOUNT']], data.failedInfoList.collect { [it.taskName, it.errorDescription] })
        // The second inserted batch is number 2. From 10:00:59 to 10:01:00 is 1 second, and the
        // minutes value is also 1 for this run.
        assertEquals(['2', '1', '1'], [data.batchNumber, data.elapsedTimeSeconds, data.elapsedTimeMinutes])
        assert data.startTime.startsWith('2026-01-06 10:00:59')
    }

    private static void batch(Sql sql, String start, String end, List<List> logs) {
        // executeInsert returns the generated keys, and [0][0] is the new BATCH_NO.
        def batchNo = sql.executeInsert('INSERT INTO batch (BATCH_TYPE, EXEC_START_TIME, EXEC_END_TIME) VALUES (?, ?, ?)',
                ['NIGHTLY', java.sql.Timestamp.valueOf(start), java.sql.Timestamp.valueOf(end)])[0][0]
        // JOB_SEQ is the row's index in the list, starting at 0.
        logs.eachWithIndex { log, index ->
            sql.executeInsert('INSERT INTO log (BATCH_NO, JOB_SEQ, OBJECT_NAME, STATUS, ERROR_DESCRIPTION) VALUES (?, ?, ?, ?, ?)',
                    [batchNo, index] + log)
        }
    }
}
