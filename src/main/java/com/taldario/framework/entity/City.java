package com.taldario.framework.entity;

/**
 * A city of the city list: its name, its id and its place (index) in the list.
 */
public class City {
	public String name;
	public String id;
	public int index;

	public City(String name, String id, int index) {
		this.name = name;
		this.id = id;
		this.index = index;
	}
}
