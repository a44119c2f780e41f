/*
 * Turns a comma-separated karaoke timing file into rows of timed syllables. CreoVettore counts the
 * file's lines, then rereads it. It cleans each line with RimuoviTrattiniEVirgole, converts both
 * times with getTimeOnMillis, and collects Syllables until text ending in a literal backslash-n
 * closes a SongRow.
 */
package com.sybenia.cantatu.utils.karaoke;

import com.sybenia.cantatu.utils.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class ParserCsv {

	private final static String TAG = "ParserCsv";
	/**
	 * Drops each hyphen along with one optional space on either side, splits on commas, then joins
	 * fields 2 onward into field 2 without their commas, so "1,2,ciao, bella" yields text "ciao
	 * bella"; a line with fewer than three fields makes Split[2] throw.
	 */
	public String[] RimuoviTrattiniEVirgole(String Data)
	{	
		//Rimuovi spazi comprendenti (e non) trattini (separatori) 
        String risultatoRimozione = Data.replaceAll("\\s?-\\s?", ""); 
        String []Split;
        
        Split = risultatoRimozione.split(",");
        String s;
        s="";
        //Da 2 in poi può contenere virgole, quindi sono costretto a visionare sempre l'array e riricostruire il
        //contenuto della sillaba (o parola a seconda del treadset) con le sue eventuali virgole
        for (int i=2;i<Split.length; i++)
        {
        	s+= Split[i];
        }
        Split[2]=s;
        return Split;
	}
	

	/**
	 * Accepts plain seconds or minutes:seconds and truncates to whole milliseconds, so "1:02.5"
	 * gives 62500.
	 */
	private int getTimeOnMillis(String t){
		float f = 0;
		if(t.contains(":")){
			String[] time = t.split(":");
			f = Float.parseFloat(time[0])*60+Float.parseFloat(time[1]);	
		}else{
			f = Float.parseFloat(t);
		}
		return (int)(f*1000);
	}
	
	public Vector<SongRow> CreoVettore(String FileName) {
		File file = new File(FileName);
		BufferedReader reader = null;
		String text = null;
		String[] SplitX0 = null;
		String Parola = null;
		int TimeStart = 0;
		int TimeStop = 0;
		int N =0;
		int testX=0;

		try {

			reader = new BufferedReader(new FileReader(file));
			while ((text = reader.readLine()) != null) {
				N++;
			}
			reader.close();

		} catch (Exception e) {
			MyLog.e(TAG,"Errore in CreoVettore",e);
		}

		Vector<SongRow> vectorsong = new Vector<SongRow>();


		Vector<Syllable> vectorsillabe = new Vector<Syllable>();


		try {

			reader = new BufferedReader(new FileReader(file));
			while ((text = reader.readLine()) != null) {
				testX++;
				SplitX0 = RimuoviTrattiniEVirgole(text);  
				// Forcing the marker onto the last line flushes trailing syllables into a final
				// row instead of dropping them.
				if ((testX==N))
					if (!SplitX0[2].endsWith("\\n"))
						SplitX0[2] += "\\n";

				TimeStart = getTimeOnMillis(SplitX0[0]);
				TimeStop = getTimeOnMillis(SplitX0[1]);

				// The marker is the two characters backslash and n, not a newline, and it is
				// stripped before the closing syllable is stored.
				if (!SplitX0[2].endsWith("\\n")){
					vectorsillabe.add(new Syllable(SplitX0[2], TimeStart,TimeStop));
				} else {
					Parola = SplitX0[2].replace("\\n","");

					vectorsillabe.add(new Syllable(Parola, TimeStart,TimeStop));

					vectorsong.add(new SongRow(vectorsillabe));

					vectorsillabe = new Vector<Syllable>();

				}

			}

		} catch (Exception f) {
			// A failing line stops parsing, and the rows finished before it are still returned.
			MyLog.e(TAG,"Errore in CreoVettore",f);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				MyLog.e(TAG,"Errore in CreoVettore",e);
			}
		}

		return vectorsong;

	}
}
