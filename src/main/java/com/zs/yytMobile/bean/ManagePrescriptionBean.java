/*
 * Bundles one case record with a prescription: the ids caseid, userid, hid, pid and doctorid, the
 * user's name and phone, the treatment time, a case description, attached images, and the
 * prescription's doctor name, title, description, drug count, id and drug list. It is Parcelable.
 * writeToParcel and the private Parcel constructor encode all sixteen fields in one fixed
 * sequence, turning treattime into epoch milliseconds and writing both lists as generic lists.
 * CREATOR calls that constructor to rebuild the object. The prescription fields are declared below
 * CREATOR, but they travel in the same parcel as the case fields.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ManagePrescriptionBean implements Parcelable {
    private int caseid;
    private int userid;
    private String username;
    private String phonenumber;
    private Timestamp treattime;
    private int hid;
    private int pid;
    private int doctorid;
    private String casedesc;
    /**
     * Declared as a concrete ArrayList because the Parcel constructor assigns the result of
     * readArrayList to it directly.
     */
    private ArrayList<ManagePrescriptionImageBean> imagelist;

    public int getCaseid() {
        return caseid;
    }

    public void setCaseid(int caseid) {
        this.caseid = caseid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public Timestamp getTreattime() {
        return treattime;
    }

    public void setTreattime(Timestamp treattime) {
        this.treattime = treattime;
    }

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(int doctorid) {
        this.doctorid = doctorid;
    }

    public String getCasedesc() {
        return casedesc;
    }

    public void setCasedesc(String casedesc) {
        this.casedesc = casedesc;
    }

    public ArrayList<ManagePrescriptionImageBean> getImagelist() {
        return imagelist;
    }

    public void setImagelist(ArrayList<ManagePrescriptionImageBean> imagelist) {
        this.imagelist = imagelist;
    }

    @Override
    public String toString() {
        return "ManagePrescriptionBean{" +
                "caseid=" + caseid +
                ", userid=" + userid +
                ", username='" + username + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", treattime=" + treattime +
                ", hid=" + hid +
                ", pid=" + pid +
                ", doctorid=" + doctorid +
                ", casedesc='" + casedesc + '\'' +
                ", imagelist=" + imagelist +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sixteen values in this order: caseid, userid, username, phonenumber, treattime, hid,
     * pid, doctorid, casedesc, imagelist, detailList, doctorname, prescriptiontitle,
     * prescriptiondesc, detailcnt, prescriptionid. A new field must be added at the same position
     * here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.caseid);
        dest.writeInt(this.userid);
        dest.writeString(this.username);
        dest.writeString(this.phonenumber);
        // treattime is sent as epoch milliseconds through getTime(), so it must be non-null before
        // the bean is parceled; a null treattime makes this line throw NullPointerException. For
        // example, a Timestamp of 1000 ms is written as 1000 and rebuilt as new Timestamp(1000).
        dest.writeLong(this.treattime.getTime());
        dest.writeInt(this.hid);
        dest.writeInt(this.pid);
        dest.writeInt(this.doctorid);
        dest.writeString(this.casedesc);
        // writeList writes the list's size followed by each element by its runtime type. A null
        // list is written as a marker that reads back as null.
        dest.writeList(this.imagelist);
        dest.writeList(this.detailList); // 药品处方详情
        dest.writeString(this.doctorname);
        dest.writeString(this.prescriptiontitle);
        dest.writeString(this.prescriptiondesc);
        dest.writeInt(this.detailcnt);
        dest.writeInt(this.prescriptionid);
    }

    public ManagePrescriptionBean() {
    }

    /**
     * Mirrors writeToParcel step by step. Each read must match the type and position of its write,
     * or every later field would be decoded from the wrong bytes.
     */
    private ManagePrescriptionBean(Parcel in) {
        this.caseid = in.readInt();
        this.userid = in.readInt();
        this.username = in.readString();
        this.phonenumber = in.readString();
        // Builds a new Timestamp from the transmitted milliseconds, so the receiving side never
        // shares the sender's instance.
        this.treattime = new Timestamp(in.readLong());
        this.hid = in.readInt();
        this.pid = in.readInt();
        this.doctorid = in.readInt();
        this.casedesc = in.readString();
        // The class loader lets the parcel instantiate each Parcelable element of the list.
        // readArrayList returns a raw ArrayList, or null if a null list was written, and the
        // result is assigned without any element check.
        this.imagelist = in.readArrayList(ManagePrescriptionImageBean.class.getClassLoader());
        this.detailList = in.readArrayList(PrescriptionItem.class.getClassLoader()); // 药品处方详情
        this.doctorname = in.readString();
        this.prescriptiontitle = in.readString();
        this.prescriptiondesc = in.readString();
        this.detailcnt = in.readInt();
        this.prescriptionid = in.readInt();
    }

    public static final Parcelable.Creator<ManagePrescriptionBean> CREATOR = new Creator<ManagePrescriptionBean>() {
        @Override
        public ManagePrescriptionBean createFromParcel(Parcel source) {
            return new ManagePrescriptionBean(source);
        }

        @Override
        public ManagePrescriptionBean[] newArray(int size) {
            return new ManagePrescriptionBean[size];
        }
    };

    private String doctorname;// 医生名称；
    private String prescriptiontitle;// 处方标题；
    private String prescriptiondesc;// 处方描述；
    private int detailcnt;// 药品数量；
    private int prescriptionid;// 处方ID

    /**
     * Declared as a List, but after unparceling it holds whatever readArrayList returned, which is
     * an ArrayList or null.
     */
    private List<PrescriptionItem> detailList;// 处方详细（包含的药品列表）

    public List<PrescriptionItem> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<PrescriptionItem> detailList) {
        this.detailList = detailList;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getPrescriptiontitle() {
        return prescriptiontitle;
    }

    public void setPrescriptiontitle(String prescriptiontitle) {
        this.prescriptiontitle = prescriptiontitle;
    }

    public String getPrescriptiondesc() {
        return prescriptiondesc;
    }

    public void setPrescriptiondesc(String prescriptiondesc) {
        this.prescriptiondesc = prescriptiondesc;
    }

    /**
     * Returns the primitive int detailcnt boxed as an Integer.
     */
    public Integer getDetailcnt() {
        return detailcnt;
    }

    /**
     * Unboxes the argument into the int field, so passing null throws NullPointerException;
     * setPrescriptionid below behaves the same way.
     */
    public void setDetailcnt(Integer detailcnt) {
        this.detailcnt = detailcnt;
    }

    public Integer getPrescriptionid() {
        return prescriptionid;
    }

    public void setPrescriptionid(Integer prescriptionid) {
        this.prescriptionid = prescriptionid;
    }
}
