/*
 * Pairs one ChatToBean with a list of ChatDetailBean records; the setters store the given
 * references as passed, with no copy or null check.
 */
package com.zs.yytMobile.bean;

import java.util.List;

public class ChatActivityBean {
	   private ChatToBean objinfo ;
	   private List<ChatDetailBean> listinfo;
	public List<ChatDetailBean> getListinfo() {
		return listinfo;
	}

	public void setListinfo(List<ChatDetailBean> listinfo) {
		this.listinfo = listinfo;
	}

	public ChatToBean getObjinfo() {
		return objinfo;
	}

	public void setObjinfo(ChatToBean objinfo) {
		this.objinfo = objinfo;
	}
}
