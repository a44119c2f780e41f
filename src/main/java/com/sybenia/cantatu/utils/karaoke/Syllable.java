/*
 * Holds one lyric fragment with its start and end times in milliseconds; the values are set only
 * through the constructor.
 */
package com.sybenia.cantatu.utils.karaoke;

public class Syllable {

	private String Data;
	private int StartTime;
	private int EndTime;
	
	Syllable()
	{
	}
	

	
	Syllable (String s, int Start, int Stop)
	{
		this.Data=s;
		this.StartTime=Start;
		this.EndTime = Stop;
		
	}
	
	public String getData()
	{
		return this.Data;
	}
	
	public int getStartTime()
	{
		return this.StartTime;
	}
	
	
	public int getEndTime()
	{
		return this.EndTime;
	}
	
	
}
