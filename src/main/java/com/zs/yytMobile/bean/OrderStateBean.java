/*
 * Holds the progress of one order for display: its id, pharmacy name, an integer receive-way code
 * and a list of flow entries, each a time string with a content text. Values arrive through
 * setters and are read back through getters, and nothing here checks or sorts them.
 */
package com.zs.yytMobile.bean;

import java.io.Serializable;
import java.util.List;

public class OrderStateBean {


    private int receiveway;
    private String pharmacyname;
    private int orderid;
    /**
     * Stays null until setOrderflowlist runs, and toString prints it under the key drugList.
     */
    private List<OrderStateChildBean> orderflowlist;

    public int getReceiveway() {
        return receiveway;
    }

    public void setReceiveway(int receiveway) {
        this.receiveway = receiveway;
    }
    @Override
    public String toString() {
        return "OrderStateBean{" +
                "receiveway=" + receiveway +
                ", pharmacyname='" + pharmacyname + '\'' +
                ", orderid=" + orderid +
                ", drugList=" + orderflowlist +
                '}';
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public String getPharmacyname() {
        return pharmacyname;
    }

    public void setPharmacyname(String pharmacyname) {
        this.pharmacyname = pharmacyname;
    }

    public List<OrderStateChildBean> getOrderflowlist() {
        return orderflowlist;
    }

    public void setOrderflowlist(List<OrderStateChildBean> orderflowlist) {
        this.orderflowlist = orderflowlist;
    }

    /**
     * Only this nested type is Serializable, so a single flow entry can be serialized on its own.
     * Serializing a whole OrderStateBean with Java serialization throws NotSerializableException.
     */
    public static class OrderStateChildBean implements Serializable{
        private static final long serialVersionUID = 1L;

        /**
         * Kept as an unparsed string, so ordering entries by time needs parsing by the caller.
         */
        private String flowtime;
        private String content;

        @Override
        public String toString() {
            return "OrderStateChildBean{" +
                    "flowtime='" + flowtime + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }

        public String getFlowtime() {
            return flowtime;
        }

        public void setFlowtime(String flowtime) {
            this.flowtime = flowtime;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
