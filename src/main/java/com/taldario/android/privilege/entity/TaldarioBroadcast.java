/*
 * Serializable broadcast item with an Integer id, a title, a link, an Integer expiry flag and a
 * content string, each with a plain getter and setter.
 */
package com.taldario.android.privilege.entity;

import java.io.Serializable;

public class TaldarioBroadcast implements Serializable
{
	private Integer dbid;
	private String bdtitle;
	private String bdlink;
	/**
	 * A boxed Integer, so an unset value is null, and unboxing it, for example when comparing it
	 * with 1, would throw.
	 */
	private Integer isexpired;
	private String datacontent;
	public String getDatacontent()
	{
		return datacontent;
	}
	public void setDatacontent(String datacontent)
	{
		this.datacontent = datacontent;
	}
	public Integer getDbid()
	{
		return dbid;
	}
	public void setDbid(Integer dbid)
	{
		this.dbid = dbid;
	}
	public String getBdtitle()
	{
		return bdtitle;
	}
	public void setBdtitle(String bdtitle)
	{
		this.bdtitle = bdtitle;
	}
	public String getBdlink()
	{
		return bdlink;
	}
	public void setBdlink(String bdlink)
	{
		this.bdlink = bdlink;
	}
	public Integer getIsexpired()
	{
		return isexpired;
	}
	public void setIsexpired(Integer isexpired)
	{
		this.isexpired = isexpired;
	}
	
	
}
