/*
 * Builds an HTML email fragment holding one table by keeping a complete document in one buffer
 * from the start and splicing new markup into it. The constructor writes the html wrapper, an
 * optional highlighted caption and an empty table. addHeader inserts before the closing table tag,
 * while the add*Row methods insert after the last closing row tag, or after the opening table tag
 * when there is no row yet. Each add method builds its row in a private insert helper, and build
 * returns the buffer. Call addHeader before adding rows, since it lands after any rows already
 * present.
 */
package com.ralsaria.utils.email.builder

import org.springframework.util.Assert

class HTMLTableBuilder {

    /**
     * Number of cells that addHeader and addRow require per call; name-value rows are not checked
     * against it.
     */
    private int columns
    private final StringBuilder table

    public static String HTML_START = "<html>"
    public static String HTML_END = """</html>"""

    public static String TABLE_START_BORDER = """<table border="1">"""
    public static String TABLE_START = """<table>"""
    public static String TABLE_END = """</table>"""
    public static String HEADER_START = """<th>"""
    public static String HEADER_END = """</th>"""
    public static String ROW_START = """<tr>"""
    public static String ROW_END = """</tr>"""
    public static String COLUMN_START = """<td>"""
    public static String COLUMN_START_BOLD_COLOR = """<td style="background-color:colorplaceholder"><p><b>"""
    public static String COLUMN_END = """</td>"""
    public static String COLUMN_END_BOLD_COLOR = """</b></p></td>"""


    /**
     * With header "Report", border true and 2 columns, the buffer starts as <html><b
     * ...>Report</b><br>&nbsp;<br><table border="1"></table></html>, so every later insert has a
     * closing tag to anchor on.
     */
    HTMLTableBuilder(String header, boolean border, int columns) {

        table = new StringBuilder()

        this.columns = columns
        table.append(HTML_START)

        if (header != null) {
            table.append("""<b style="background-color:yellow">""")
            table.append(header)
            table.append("</b><br>&nbsp;<br>")
        }

        table.append(border ? TABLE_START_BORDER : TABLE_START)
        table.append(TABLE_END)
        table.append(HTML_END)
    }

    void addHeader(String... values) {

        Assert.isTrue(values.length == columns, "Error column length")

        // If the closing table tag is not found, nothing is added and no error is raised.
        int lastIndex = table.lastIndexOf(TABLE_END)
        if (lastIndex > 0) {
            StringBuilder sb = new StringBuilder()
            sb.append(ROW_START)

            values.each {
                sb.append(HEADER_START)
                sb.append(it)
                sb.append(HEADER_END)
            }

            sb.append(ROW_END)

            table.insert(lastIndex, sb.toString())
        }
    }

    // New rows go after the last existing row, or right after the opening table tag
    void addRow(String... values) {
        Assert.isTrue(values.length == columns, "Error column length")

        // Header rows also end with the closing row tag, so a data row added after addHeader
        // follows the header, and each new row goes after the previous one.
        int lastIndex = table.lastIndexOf(ROW_END)
        if (lastIndex > 0) {
            insertRow(lastIndex + ROW_END.length(), values)

        } else {
            // With a border, the opening tag carries an attribute and does not contain the plain
            // table tag, so both forms are searched.
            lastIndex = table.lastIndexOf(TABLE_START_BORDER)

            if (lastIndex > 0) {
                insertRow(lastIndex + TABLE_START_BORDER.length(), values)
            } else {
                insertRow(table.lastIndexOf(TABLE_START) + TABLE_START.length(), values)
            }
        }
    }

    /**
     * Unlike addRow, this skips the column check: it always writes two cells, the name as a header
     * cell and the value as a data cell.
     */
    void addNameValueRow(String name, String value) {


        int lastIndex = table.lastIndexOf(ROW_END)
        if (lastIndex > 0) {
            insertNameValueRow(lastIndex + ROW_END.length(), name, value)

        } else {
            lastIndex = table.lastIndexOf(TABLE_START_BORDER)

            if (lastIndex > 0) {
                insertNameValueRow(lastIndex + TABLE_START_BORDER.length(), name, value)
            } else {
                insertNameValueRow(table.lastIndexOf(TABLE_START) + TABLE_START.length(), name, value)
            }
        }
    }

    void addNameValueRowBoldColor(String name, String value, String color) {

        int lastIndex = table.lastIndexOf(ROW_END)
        if (lastIndex > 0) {
            insertNameValueRowBoldColor(lastIndex + ROW_END.length(), name, value, color)

        } else {
            lastIndex = table.lastIndexOf(TABLE_START_BORDER)

            if (lastIndex > 0) {
                insertNameValueRowBoldColor(lastIndex + TABLE_START_BORDER.length(), name, value, color)
            } else {
                insertNameValueRowBoldColor(table.lastIndexOf(TABLE_START) + TABLE_START.length(), name, value, color)
            }
        }
    }

    private def insertRow(int index, String... values) {

        StringBuilder sb = new StringBuilder()
        sb.append(ROW_START)

        values.each {
            sb.append(COLUMN_START)
            sb.append(it)
            sb.append(COLUMN_END)
        }

        sb.append(ROW_END)

        return table.insert(index, sb.toString())
    }

    private def insertNameValueRow(int index, String name, String value) {

        StringBuilder sb = new StringBuilder()
        sb.append(ROW_START)
        sb.append(HEADER_START)
        sb.append(name)
        sb.append(HEADER_END)
        sb.append(COLUMN_START)
        // CRLF pairs become <br> and each space becomes &nbsp;, so "a b\r\nc" renders as
        // a&nbsp;b<br>c; a lone \n is left as is.
        sb.append(value?.replaceAll("\r\n", "<br>")?.replaceAll(" ", "&nbsp;"))
        sb.append(COLUMN_END)
        sb.append(ROW_END)

        return table.insert(index, sb.toString())
    }

    private def insertRowBoldColor(int index, String color, String... values) {

        StringBuilder sb = new StringBuilder()
        sb.append(ROW_START)

        values.each {
            sb.append(COLUMN_START)
            sb.append(it)
            sb.append(COLUMN_END)
        }

        sb.append(ROW_END)

        return table.insert(index, sb.toString())
    }

    private def insertNameValueRowBoldColor(int index, String name, String value, String color) {

        StringBuilder sb = new StringBuilder()
        sb.append(ROW_START)
        sb.append(HEADER_START)
        sb.append(name)
        sb.append(HEADER_END)
        // The color text replaces the placeholder in the style attribute, and the value is wrapped
        // in bold paragraph tags that COLUMN_END_BOLD_COLOR closes.
        sb.append(COLUMN_START_BOLD_COLOR.replaceAll("colorplaceholder", color))
        sb.append(value?.replaceAll("\r\n", "<br>")?.replaceAll(" ", "&nbsp;"))
        sb.append(COLUMN_END_BOLD_COLOR)
        sb.append(ROW_END)

        return table.insert(index, sb.toString())
    }

    /**
     * Returns the current buffer without changing it, so adds after build still work.
     */
    String build() {
        return table.toString()
    }

}
