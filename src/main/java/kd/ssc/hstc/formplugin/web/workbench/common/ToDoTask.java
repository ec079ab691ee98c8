/*
 * One row of the to-do ranking by bill type on the task distribution card: the bill type and the
 * number of its tasks waiting to be handled.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

public class ToDoTask {

    /** 单据类型ID */
    private long id;
    /** 单据类型名称 */
    private String name;
    /** 待处理任务数 */
    private int num;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
