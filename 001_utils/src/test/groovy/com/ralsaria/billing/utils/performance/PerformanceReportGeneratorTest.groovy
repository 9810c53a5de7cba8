/*
 * Runs PerformanceReportGenerator.main on a temporary folder and reads back the CSV it writes
 * beside the logs. A second test checks the console message when the folder holds no logs, and
 * that nothing is written in that case.
 */
package com.ralsaria.billing.utils.performance

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals

class PerformanceReportGeneratorTest {

    @TempDir
    File folder

    @Test
    void writesTheTimingLinesAsCsvBesideTheLogs() {
        // Only the two Service Response lines carry an elapsed time, and the Request line between
        // them is expected to be left out of the CSV.
        new File(folder, 'api.log').text = '''\
2026-01-05 10:00:00.123  INFO 1 --- [main] c.r.Filter : Service Response <-- HTTP Method: GET  Path: /policies/123 Status: 200 Elapsed Time(ms): 45
2026-01-05 10:00:01.000  INFO 1 --- [main] c.r.Filter : Service Request --> HTTP Method: GET  Path: /policies/123
2026-01-05 10:05:02.456  INFO 1 --- [main] c.r.Filter : Service Response <-- HTTP Method: POST Path: /billing/2026-01-05/accounts/77 Status: 201 Elapsed Time(ms): 1200
'''
        PerformanceReportGenerator.main(folder.path)

        // The file name spans the first and last extracted timestamps to the minute. Here
        // 10:00:00.123 gives 1000 and 10:05:02.456 gives 1005.
        File report = new File(folder, 'EndpointTimingLogExtract 2026-01-05 1000 to 2026-01-05 1005.csv')
        assertEquals(['TIMESTAMP,HTTP METHOD,PATH,ELAPSED TIME', '2026-01-05 10:00:00.123,GET,/policies/*,45',
                      '2026-01-05 10:05:02.456,POST,/billing/*/accounts/*,1200'], report.readLines())
    }

    @Test
    void reportsNoLogsForAnEmptyFolder() {
        // System.out is swapped for a buffer to capture what main prints, and the finally block
        // restores it so later output is not lost.
        PrintStream out = System.out
        ByteArrayOutputStream printed = new ByteArrayOutputStream()
        System.out = new PrintStream(printed)
        try {
            // The empty subfolder is never created, so main is handed a path that does not exist.
            PerformanceReportGenerator.main(new File(folder, 'empty').path)
        } finally {
            System.out = out
        }
        assert printed.toString().contains('No logs found.')
        // The temporary folder stays empty: no report is written and the missing folder is not
        // created.
        assertEquals([], folder.list() as List)
    }
}
