/*
 * Holds one lyric line as a vector of Syllables, caches its time span and answers which syllable
 * is active at a given millisecond.
 */
package com.sybenia.cantatu.utils.karaoke;

import java.util.Vector;

public class SongRow {
	private int StartTime;
	private int EndTime;
	private Vector<Syllable> Row;
	

	SongRow()
	{
	}
	
	
	/**
	 * The vector must not be empty, since start comes from its first syllable and end from its
	 * last; the same vector is kept, not copied.
	 */
	SongRow(Vector<Syllable> vset)
	{
		StartTime=setStartTime(vset);
		EndTime=setEndTime(vset);
		Row=vset;
		
	}
	
	public void setVectorElements(Syllable vsy){

	}

	private int setEndTime(Vector<Syllable> vset) {
		return vset.get(vset.size()-1).getEndTime();
	}
	
	
	private int setStartTime(Vector<Syllable> vset) {
		return vset.get(0).getStartTime();
		}
	
	public String getData()
	{
		String fullrow = "";
		for (int i=0;i<this.Row.size();i++)
		{
			fullrow = fullrow+ Row.get(i).getData();
		}
		return fullrow;

	}
	
	public int getStartTime()
	{
		return this.StartTime;
	}
	public int getEndTime()
	{
	return this.EndTime;
	}

	
	public Syllable getTextAtTime(int ForThis)
	{
		for (int i =0;i<Row.size();i++)
		{
			int S = this.Row.get(i).getStartTime();
			int E = this.Row.get(i).getEndTime();
			
			// The S==ForThis test also matches zero-length syllables; otherwise the first syllable
			// with start <= time < end wins.
			if ((S==ForThis) || (S<=ForThis) && (ForThis<E))
				return this.Row.get(i);
				
		}
		return null;
	}
	
	public Vector<Syllable> getVector()
	{
		return this.Row;
	}
	
	/**
	 * Unlike getTextAtTime, the loop keeps the last matching syllable. With no match, a time
	 * before the row's end returns fixedIndex, and a later time leaves 110689.
	 */
	public int getSyllableIndex(int singcurrenttime, int fixedIndex)
	{
		int index=110689;
		int lock=0;
		for (int i =0;i<Row.size();i++)
		{
			int S = this.Row.get(i).getStartTime();
			int E = this.Row.get(i).getEndTime();
			
			if ((S==singcurrenttime) || (S<=singcurrenttime) && (singcurrenttime<E))
				index=i;
			

				
		}
		
		if (singcurrenttime<this.Row.get(this.Row.size()-1).getEndTime())
			lock=1;
		
		if (lock==1 && index==110689)
			index=fixedIndex;
		return index;
	}


}
