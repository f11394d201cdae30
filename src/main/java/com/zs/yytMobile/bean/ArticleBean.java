/*
 * Holds one article's fields and lets it travel through a Parcel between Android components.
 * writeToParcel writes the ten fields as strings and ints in a fixed sequence. The private
 * constructor, reached through CREATOR, reads them back in that same sequence, so the two must
 * always change together. The getters, setters and toString work on the fields directly.
 */
package com.zs.yytMobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleBean implements Parcelable {

	private String healtharticlesource;

	private String healtharticleid;

	private String healthreporttime;

	private String healthtypeid;

	/**
	 * articleheatcnt and _version_ are the only int fields and are parcelled with
	 * writeInt/readInt; every other field goes through writeString/readString.
	 */
	private int articleheatcnt;

	private String healthsubtitle;

	private String healtharticletitle;

	private String solrid;

	private String healtharticlecontenturl;

	private int _version_;

	/**
	 * The public no-arg constructor leaves strings null and ints 0, for callers that fill the bean
	 * through setters.
	 */
	public ArticleBean() {

	}

	/**
	 * The read order must match writeToParcel field for field. If one field is added, removed or
	 * moved on only one side, values shift into the wrong fields or an int is read where a string
	 * was written. Null strings survive the round trip, because writeString accepts null and
	 * readString returns it.
	 */
	private ArticleBean(Parcel in){
		healtharticlesource = in.readString();
		healtharticleid = in.readString();
		healthreporttime = in.readString();
		healthtypeid = in.readString();
		articleheatcnt = in.readInt();
		healthsubtitle = in.readString();
		healtharticletitle = in.readString();
		solrid = in.readString();
		healtharticlecontenturl = in.readString();
		_version_ = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(healtharticlesource);
		dest.writeString(healtharticleid);
		dest.writeString(healthreporttime);
		dest.writeString(healthtypeid);
		dest.writeInt(articleheatcnt);
		dest.writeString(healthsubtitle);
		dest.writeString(healtharticletitle);
		dest.writeString(solrid);
		dest.writeString(healtharticlecontenturl);
		dest.writeInt(_version_);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static field by name to rebuild instances, for example from an
	 * Intent extra. newArray supplies typed arrays when a list of beans is unparcelled.
	 */
	public static final Creator<ArticleBean> CREATOR = new Creator<ArticleBean>() {
		@Override
		public ArticleBean createFromParcel(Parcel source) {
			return new ArticleBean(source);
		}

		@Override
		public ArticleBean[] newArray(int size) {
			return new ArticleBean[size];
		}
	};

	public String getHealtharticlesource() {
		return healtharticlesource;
	}

	public void setHealtharticlesource(String healtharticlesource) {
		this.healtharticlesource = healtharticlesource;
	}

	public String getHealtharticleid() {
		return healtharticleid;
	}

	public void setHealtharticleid(String healtharticleid) {
		this.healtharticleid = healtharticleid;
	}

	public String getHealthreporttime() {
		return healthreporttime;
	}

	public void setHealthreporttime(String healthreporttime) {
		this.healthreporttime = healthreporttime;
	}

	public String getHealthtypeid() {
		return healthtypeid;
	}

	public void setHealthtypeid(String healthtypeid) {
		this.healthtypeid = healthtypeid;
	}

	public int getArticleheatcnt() {
		return articleheatcnt;
	}

	public void setArticleheatcnt(int articleheatcnt) {
		this.articleheatcnt = articleheatcnt;
	}

	public String getHealthsubtitle() {
		return healthsubtitle;
	}

	public void setHealthsubtitle(String healthsubtitle) {
		this.healthsubtitle = healthsubtitle;
	}

	public String getHealtharticletitle() {
		return healtharticletitle;
	}

	public void setHealtharticletitle(String healtharticletitle) {
		this.healtharticletitle = healtharticletitle;
	}

	public String getSolrid() {
		return solrid;
	}

	public void setSolrid(String solrid) {
		this.solrid = solrid;
	}

	public String getHealtharticlecontenturl() {
		return healtharticlecontenturl;
	}

	public void setHealtharticlecontenturl(String healtharticlecontenturl) {
		this.healtharticlecontenturl = healtharticlecontenturl;
	}

	public int get_version_() {
		return _version_;
	}

	public void set_version_(int _version_) {
		this._version_ = _version_;
	}

	@Override
	public String toString() {
		return "ArticleBean{" +
				"healtharticlesource='" + healtharticlesource + '\'' +
				", healtharticleid='" + healtharticleid + '\'' +
				", healthreporttime='" + healthreporttime + '\'' +
				", healthtypeid='" + healthtypeid + '\'' +
				", articleheatcnt=" + articleheatcnt +
				", healthsubtitle='" + healthsubtitle + '\'' +
				", healtharticletitle='" + healtharticletitle + '\'' +
				", solrid='" + solrid + '\'' +
				", healtharticlecontenturl='" + healtharticlecontenturl + '\'' +
				", _version_=" + _version_ +
				'}';
	}
}
