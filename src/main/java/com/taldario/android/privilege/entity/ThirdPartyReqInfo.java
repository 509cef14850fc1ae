/*
 * Holds a third-party account's user name, nickname, platform type and platform id as strings. It
 * is filled either through the setters after the no-argument constructor or all at once by the
 * four-argument constructor.
 */
package com.taldario.android.privilege.entity;

public class ThirdPartyReqInfo {
	private String thirdusername;	
	private String nickname;
	private String platformtype;
	private String platformid;
	public ThirdPartyReqInfo()
	{		
	}
	
	public String getThirdusername()
	{
		return thirdusername;
	}

	public void setThirdusername(String thirdusername)
	{
		this.thirdusername = thirdusername;
	}

	public String getPlatformtype()
	{
		return platformtype;
	}

	public void setPlatformtype(String platformtype)
	{
		this.platformtype = platformtype;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getPlatformid()
	{
		return platformid;
	}

	public void setPlatformid(String platformid)
	{
		this.platformid = platformid;
	}

	/**
	 * The argument order is user name, platform type, nickname, platform id. This differs from the
	 * field order, so positional calls must follow it.
	 */
	public ThirdPartyReqInfo(String thirdusername,String platformtype,String nickname,String platformid){
		
		this.thirdusername = thirdusername;
		this.platformtype  = platformtype;
		this.nickname      = nickname;
		this.platformid    = platformid;
	}
	

}
