package com.soldano.report;

import com.soldano.report.jrtt.JrttReport;

public class ZsReport extends JrttReport {

    //单例
    private static ZsReport instance;

    /**
     * Double-checked lazy creation; instance is not volatile, so the ordering guarantee relies on
     * the class lock only.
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
