/*
 * Provides one shared ZsReport whose reporting behaviour comes from JrttReport; ReportData sends
 * confirmed payments through getInstance().
 */
package com.soldano.report;

import com.soldano.report.jrtt.JrttReport;

public class ZsReport extends JrttReport {

    //单例
    private static volatile ZsReport instance;

    /**
     * Double-checked lazy creation.
     */
    public static ZsReport getInstance() {
        if (instance == null) {
            synchronized (ZsReport.class) {
                if (instance == null) {
                    instance = new ZsReport();
                }
            }
        }
        return instance;
    }
}
