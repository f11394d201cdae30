/*
 * Pairs a Baidu map PoiInfo with pharmacy data taken from a dash-separated string: pid, a send
 * flag that the field comment describes as 1 for overnight delivery and 0 for none, and a
 * distance. updatePharmacy fills the three ints from that string. The setters let callers set
 * them, and the wrapped PoiInfo, directly.
 */
package com.zs.yytMobile.bean;

import com.baidu.mapapi.search.core.PoiInfo;

public class MyPoiInfo {
    private PoiInfo poiInfo;
       private int pid;//药店ID
       private int send;//是否隔夜送药 1表示可以 0不能
       private int distance;//距离
       public void setPharmacy(){}
       // 解析 "pid-send-distance" 格式的数据
       public void updatePharmacy(String data){
           // Example: "12-1-350" gives pid 12, send 1 and distance 350, and any parts after the
           // third are ignored. With fewer than three parts, no field changes. Parts are assigned
           // one at a time, so "12-x-350" sets pid to 12, then send throws NumberFormatException,
           // and send and distance keep their old values. A leading minus sign leaves an empty
           // first part, which also fails to parse.
           String[] ar=data.split("-");
           if(ar.length>=3){
               try{
                   pid=Integer.valueOf(ar[0]);
                   send=Integer.valueOf(ar[1]);
                   distance=Integer.valueOf(ar[2]);
               }catch (Exception e){
                   e.printStackTrace();
               }
           }
       }
    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
