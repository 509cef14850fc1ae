/*
 * Pairs a word with a list of City entries in public fields.
 */
package com.taldario.framework.entity;

import java.util.ArrayList;

public class CityWord{
	public String word;
	public ArrayList<City> city;
	public CityWord(String word, ArrayList<City> city){
		this.word=word;
		this.city=city;
	}
	
}
