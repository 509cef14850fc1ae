/*
 * Bundles a typed result list, a list of raw maps and a raw info map; each starts empty, and
 * getters return the same containers, so callers can fill them in place.
 */
package com.taldario.framework.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 泛型bean
 *
 * @param <T>
 */
public class CommonBeanResult<T> {

	/**
	 * Package-private, so code in the same package can also read or replace it without the
	 * accessors.
	 */
	List<T> resultList = new ArrayList<T>();

	private List<Map> resultMap = new ArrayList<Map>();

	private HashMap infoMap = new HashMap();

	public HashMap getInfoMap() {
		return infoMap;
	}

	public List<T> getResultList() {
		return resultList;
	}

	public List<Map> getResultMap() {
		return resultMap;
	}

	public void setInfoMap(HashMap infoMap) {
		this.infoMap = infoMap;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}

	public void setResultMap(List<Map> resultMap) {
		this.resultMap = resultMap;
	}

}
