/*
 * Localized texts of the task distribution card: weekday names for the 7-day chart, the chart's
 * axis and series names, and the duty time shown on a person card.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each method calls ResManager.loadKDString with a Chinese default text, a key and RESOURCE. Every
 * call looks its text up again. The keys run WorkBenchKDString_0 to _11 and must stay distinct
 * within the resource.
 */
public class WorkBenchKDString {

    /**
     * The resource that every key below is looked up in.
     */
    private static final String RESOURCE = "ssc-hstc-formplugin";

    private WorkBenchKDString() {
    }

    /**
     * WeekDay1 to WeekDay7 run Monday to Sunday, while Calendar.DAY_OF_WEEK counts 1 as Sunday, so
     * a DAY_OF_WEEK value does not pick the matching method directly.
     */
    public static String WeekDay1() {
        return ResManager.loadKDString("周一", "WorkBenchKDString_0", RESOURCE);
    }

    public static String WeekDay2() {
        return ResManager.loadKDString("周二", "WorkBenchKDString_1", RESOURCE);
    }

    public static String WeekDay3() {
        return ResManager.loadKDString("周三", "WorkBenchKDString_2", RESOURCE);
    }

    public static String WeekDay4() {
        return ResManager.loadKDString("周四", "WorkBenchKDString_3", RESOURCE);
    }

    public static String WeekDay5() {
        return ResManager.loadKDString("周五", "WorkBenchKDString_4", RESOURCE);
    }

    public static String WeekDay6() {
        return ResManager.loadKDString("周六", "WorkBenchKDString_5", RESOURCE);
    }

    public static String WeekDay7() {
        return ResManager.loadKDString("周日", "WorkBenchKDString_6", RESOURCE);
    }

    /** Y轴单位 */
    public static String billName() {
        return ResManager.loadKDString("单", "WorkBenchKDString_7", RESOURCE);
    }

    /** 当日新增 */
    public static String addName() {
        return ResManager.loadKDString("当日新增", "WorkBenchKDString_8", RESOURCE);
    }

    /** 昨日剩余 */
    public static String remainName() {
        return ResManager.loadKDString("昨日剩余", "WorkBenchKDString_9", RESOURCE);
    }

    /** 当日处理 */
    public static String doneName() {
        return ResManager.loadKDString("当日处理", "WorkBenchKDString_10", RESOURCE);
    }

    /** 工时：8, 30 gives 8小时30分 */
    public static String timeStr(int hour, int minute) {
        // hour fills %1$s and minute fills %2$s, so passing the arguments in the other order swaps
        // the two numbers in the text.
        return ResManager.loadKDString("%1$s小时%2$s分", "WorkBenchKDString_11", RESOURCE, hour, minute);
    }
}
