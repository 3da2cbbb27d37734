/*
 * Public-field record for one stored analytics event, filled by CkEventDaoDbImpl when read and
 * given its row id on insert.
 */
package com.ck.sdk.bean;

/**
 * 一条统计事件（数据库中的一行）
 */
public class CkEventBean {

    /** 数据库自增 id，未入库时为 0 */
    public int id;
    public String sid;
    public int sid_index;
    public long occur_time;
    /** 事件 JSON 文本 */
    public String event_data;

    @Override
    public String toString() {
        return "CkEventBean{id=" + id + ", sid=" + sid + ", sid_index=" + sid_index
                + ", occur_time=" + occur_time + ", event_data=" + event_data + "}";
    }
}
