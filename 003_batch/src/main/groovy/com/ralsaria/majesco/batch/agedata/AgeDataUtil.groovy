/*
 * Turns command-line arguments into an AgeDataInput and decides, before each batch run, whether
 * another business date should run. It also sets the system properties the Spring run reads.
 */
package com.ralsaria.majesco.batch.agedata

import com.ralsaria.majesco.batch.agedata.model.AgeDataInput

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class AgeDataUtil {

	static AgeDataInput validate(String... args) {
		// With fewer than five arguments the JVM exits with status 1. Extra arguments beyond five
		// are ignored.
		if(args.length < 5) {
			println 'please provide proper arguments'
			System.exit(1)
		}
		new AgeDataInput(args[0], args[1], args[2], args[3], args[4], '')
	}

	static boolean continueBatch(AgeDataInput input) {
		// The env value picks the active Spring profiles. Dev adds local2, unit and foundation add
		// local3, and any other value sets only 'unknown'.
		if(input.env == 'dev') {
			System.setProperty('spring.profiles.active', "${input.env},local2")
		}
		else if(input.env == 'unit') {
			System.setProperty('spring.profiles.active', "${input.env},local3")
		}
		else if(input.env == 'foundation') {
			System.setProperty('spring.profiles.active', "${input.env},local3")
		}
		else {
			System.setProperty('spring.profiles.active', 'unknown')
		}

		System.setProperty('spring.application.name', input.applicationName)
		System.setProperty('logFolder', input.logFolder)

		println 'given end business date = ' + input.endBusinessDate
		String nextBusinessDateString = DataFetchUtil.getNextBusinessDate(input.env)
		// The staging table's date comes as MM/dd/yyyy. The end date below is parsed as ISO
		// yyyy-MM-dd instead.
		LocalDate nextBusinessDate = DateTimeFormat.forPattern('MM/dd/yyyy').parseLocalDate(nextBusinessDateString)
		LocalDate currentBusinessDate = nextBusinessDate.minusDays(1)
		println 'current business date = ' + currentBusinessDate
		println 'next business date = ' + nextBusinessDate
		//if given end business date is after current business date, then we run the batch with the next business date
		if(LocalDate.parse(input.endBusinessDate).isAfter(currentBusinessDate)) {
			// This equals nextBusinessDate, written in ISO form by toString.
			input.runningNextBusinessDate = currentBusinessDate.plusDays(1).toString()
			println '  ===>>> givenEndBusinessDate = ' + input.endBusinessDate + ' is after currentBusinessDate = ' + currentBusinessDate
			println '  ===>>> will execute batch with nextBusinessDate=' + nextBusinessDate
			println '  ====== executing batch... ====== '
			//returning true lets the runner execute the batch
			true
		}
		else {
			println '  ===<<< givenEndBusinessDate = ' + input.endBusinessDate + ' is equal to or before currentBusinessDate = ' + currentBusinessDate
			println '  ===<<< will NOT execute batch with nextBusinessDate=' + nextBusinessDate
			false
		}
	}
}
