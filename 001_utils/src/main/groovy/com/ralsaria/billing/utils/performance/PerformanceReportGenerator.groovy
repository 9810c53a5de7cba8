/*
 * Scans log files from the folder or single file given as the first argument, and writes one CSV
 * row per "Service Response" line: its timestamp, HTTP method, path and elapsed milliseconds. main
 * sets the order: getFiles, then filterRecords, then createFile, which names the output from the
 * timestamps of the first and last records, then writeToFile. Each record is a list of cells with
 * comma and line-separator cells placed between the values, so writing only joins them. Index 0
 * always holds the header row, which is why the counts subtract one.
 */
package com.ralsaria.billing.utils.performance

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.apache.commons.io.FileUtils

class PerformanceReportGenerator {

    public static void main(String... args) {

        println "Extracting timing statements from log files."
        long startTime = System.currentTimeMillis()
        def files = getFiles(args)
        if(files.size() > 0) {
            def filteredRecords = filterRecords(files)
            // More than one record is needed because the header row is always present, so a size
            // of 1 means no lines matched.
            if(filteredRecords.size() > 1) {
                def file = createFile(args,filteredRecords)
                writeToFile(file,filteredRecords)
                println((filteredRecords.size()-1) + " records written out to " + file)
            } else {
                println("No records written.")
            }
        } else {
            println("No logs found.")
        }
        println("Completed extracting timing statements in " + (System.currentTimeMillis()-startTime) + " ms")

    }

    /**
     * Return an ArrayList of files to analyze
     * @param args args[0] must contain a folder or single file path
     */
    private static def getFiles(String... args) {
        ArrayList files = new ArrayList()
        File path = new File(args[0])
        if(path.exists()) {
            if(path.isDirectory()) {
                // Only the direct children of the folder are collected here, and filterRecords
                // later skips any whose path does not mention ".log".
                path.eachFile { file -> files << file }
            } else if(path.isFile()) {
                files.add(path)
            }
        }
        return files
    }

    /**
     * Write the records as CSV to the given file.
     * @param file.  file to write to
     * @param records.  records to write to the file
     */
    private static File writeToFile(File file, ArrayList<String[]> records) {
        StringBuilder builder = new StringBuilder(64*1024)
        // The comma and line-separator cells are already part of each record, so appending every
        // cell in order produces the CSV text.
        records.each{ record -> record.each{ item -> builder.append(item)}}
        return FileUtils.writeStringToFile(file,builder.toString())
    }

    /**
     * Open log files and look for endpoint access logging statements that contain elapsed time fields.
     * @param files.  ArrayList of File objects to analyze
     */
    private static ArrayList<String[]> filterRecords(ArrayList<File> files) {

        // Build record to write timing info
        Matcher log = null
        Matcher serviceResponseLine = null
        Matcher serviceResponseData = null
        ArrayList records = new ArrayList()
        records.add(["TIMESTAMP",",","HTTP METHOD",",","PATH",",","ELAPSED TIME",System.getProperty('line.separator')])
        files.each { file ->
            log = Pattern.compile(".*\\.log.*").matcher(file.path)
            if(log != null && log.matches()) {
                print("Scanning log file: " + file.path)
                long startTime = System.currentTimeMillis()
                int startCount = records.size()
                file.getText("UTF-8").eachLine { line ->
                    serviceResponseLine = Pattern.compile(".*Service Response <-- HTTP Method:.*").matcher(line)
                    if(serviceResponseLine != null && serviceResponseLine.matches()) {
                        // Group 2 takes exactly four characters, so a method like GET keeps a
                        // trailing space that is trimmed below.
                        serviceResponseData = Pattern.compile(".*(\\d{4}\\-\\d{2}\\-\\d{2}.\\d{2}:\\d{2}:\\d{2}.\\d{3}).*HTTP Method:\\s(.{4}).*Path:\\s(.+?)\\s.*Elapsed Time\\(ms\\):\\s(\\d+)").matcher(line)
                        if(serviceResponseData != null && serviceResponseData.matches()) {
                            records.add([serviceResponseData.group(1) ,",",serviceResponseData.group(2).trim(),",",serviceResponseData.group(3).trim().replaceAll("(\\d+-){2}\\d+","*").replaceAll("\\d+","*"),",",serviceResponseData.group(4), System.getProperty('line.separator')])
                        }
                    }
                }
                // startCount was taken before scanning, so this figure counts only the rows added
                // for this file.
                print(" finding " + (records.size()-startCount) + " timing statements in " + (System.currentTimeMillis()-startTime) + " ms\n")
            }
        }
        return records
    }

    /**
     * Create a numerically unique timestamped output file.
     * @param args.  args[0] must specify a valid folder or file path used to determine output location
     * @param records.  records to write to the file
     */
    private static File createFile(String[] args, ArrayList<String[]> records) {
        // e.g. "EndpointTimingLogExtract <first timestamp> to <last timestamp>.csv"
        def path = new File(args[0])
        def inputFolder = null
        if(path.isDirectory()) {
            inputFolder = path
        } else {
            inputFolder = path.getAbsoluteFile().getParentFile()
        }
        // The timestamps come from the first and last rows in scan order, not sorted order. A
        // value shaped yyyy-MM-dd HH:mm:ss.SSS loses its first colon and then everything from the
        // next colon, leaving yyyy-MM-dd HHmm.
        def fileNaming = records[1][0].toString().replaceFirst(":","").replaceFirst(":.+","") + " to " + records[records.size()-1][0].toString().replaceFirst(":","").replaceFirst(":.+","")
        // Earlier extracts with the same name prefix are counted, so a third run over the same
        // range gets the suffix " (2)".
        def fileCount = inputFolder.listFiles().findAll{it.name ==~ /EndpointTimingLogExtract\s$fileNaming.*\.csv/}.size()
        if(fileCount > 0) {
            fileNaming = fileNaming + (" (" + fileCount + ")")
        }
        return new File(inputFolder, "EndpointTimingLogExtract " + fileNaming + ".csv")
    }

}
