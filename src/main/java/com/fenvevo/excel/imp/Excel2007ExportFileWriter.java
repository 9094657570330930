/*
 * Streams string rows into an Excel 2007 sheet through the inherited writer methods. createFile
 * calls ready and then beginSheet, and each writeRow emits one row of cells. closeFile ends the
 * sheet, flushes, builds the file at fileName and then calls release; generate does nothing.
 */
package com.fenvevo.excel.imp;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.excel.io.AbstractExcel2007Writer;
import com.fenvevo.export.inf.IExportFileWriter;

import java.io.IOException;

public class Excel2007ExportFileWriter extends AbstractExcel2007Writer implements IExportFileWriter {

    private String fileName;

    private int rowNum = 0;

    public Excel2007ExportFileWriter() {
        this("unknown.xlsx");
    }

    public Excel2007ExportFileWriter(String fileName) {
        super();
        this.fileName = fileName;
    }

    @Override
    public void setFile(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void generate() throws Exception {
        //no implements
    }

    public void createFile() throws IOException {
        ready();
        beginSheet();
    }

    public void writeRow(String[] row) throws IOException {
        insertRow(rowNum);

        for (int i = 0; i < row.length; i++) {
            // Each value is wrapped in CDATA, and a ]]> inside it would end the section early, so
            // it is split across two sections. For example, a]]>b becomes
            // <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as a]]>b, and a null value becomes
            // empty.
            String content = row[i] == null ? "" : row[i].replace("]]>", "]]]]><![CDATA[>");
            createCell(i, "<![CDATA[" + content + "]]>");
        }

        endRow();
        rowNum++;

        // Logs once when the row count reaches the 1048576-row limit of the format; writing does
        // not stop here.
        if(rowNum == 1048576){ //excel2007 最大行数为1048576
            Logger.logLog(0, UniverLanguage.getString("LogicalBR.Excel2007ExportFileWriter.1"));
        }
    }

    /**
     * 进行一些收尾工作.
     *
     * @throws IOException
     */
    public void closeFile() throws IOException {
        endSheet();

        //释放缓存 输出到xlsx
        flush();
        buildFile(this.fileName);

        release();
    }

}
