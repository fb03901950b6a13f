package com.alvatix.susannursing.bean;

import java.util.List;

/** The nursing order's detail: the work order detail plus the centre's address and the nursing items. */
public class NursingOrderDetail extends WorkCheckOrderDetail {
	private String centeraddress;
	private List<Nursinglist> nursinglist;

	public String getCenteraddress() {
		return centeraddress;
	}

	public List<Nursinglist> getNursinglist() {
		return nursinglist;
	}
}
