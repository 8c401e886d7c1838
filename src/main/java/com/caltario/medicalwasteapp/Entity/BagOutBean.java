/*
 * Holds an outgoing-bag response: a message, a type and a dataJson block with creator and modifier
 * ids, a database name, total count and weight, and the outgr_list entries; field names follow the
 * keys in the sample above.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

public class BagOutBean {

    /**
     * dataJson : {"createManid":0,"dbName":"","modifyManid":0,"outgr_list":[],"total_num":0,"total_w":0}
     * mess :
     * type :
     */

    private DataJsonBean dataJson;
    private String mess;
    private String type;

    /**
     * Returns null until setDataJson runs, as the field has no initial value.
     */
    public DataJsonBean getDataJson() {
        return dataJson;
    }

    public void setDataJson(DataJsonBean dataJson) {
        this.dataJson = dataJson;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Nested block of the response; outgr_list has no initial value, so it stays null until set.
     */
    public static class DataJsonBean {
        /**
         * createManid : 0
         * dbName :
         * modifyManid : 0
         * outgr_list : []
         * total_num : 0
         * total_w : 0
         */

        private int createManid;
        private String dbName;
        private int modifyManid;
        private int total_num;
        /**
         * total_w is a double while total_num is an int, so a weight such as 12.5 keeps its
         * fraction and the count stays whole.
         */
        private double total_w;
        private List<OutgrListBean> outgr_list;

        public int getCreateManid() {
            return createManid;
        }

        public void setCreateManid(int createManid) {
            this.createManid = createManid;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getModifyManid() {
            return modifyManid;
        }

        public void setModifyManid(int modifyManid) {
            this.modifyManid = modifyManid;
        }

        public int getTotal_num() {
            return total_num;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public double getTotal_w() {
            return total_w;
        }

        public void setTotal_w(double total_w) {
            this.total_w = total_w;
        }

        public List<OutgrListBean> getOutgr_list() {
            return outgr_list;
        }

        public void setOutgr_list(List<OutgrListBean> outgr_list) {
            this.outgr_list = outgr_list;
        }
    }
}
