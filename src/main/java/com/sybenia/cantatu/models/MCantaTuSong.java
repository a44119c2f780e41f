/*
 * Holds one song's catalogue data in public fields, which the parcel wrapper fills directly after
 * calling the empty constructor. The six-argument constructor instead turns a price in cents into
 * display text and a difficulty level into a string resource id. The getters return the stored
 * fields unchanged.
 */
package com.sybenia.cantatu.models;

import com.sybenia.cantatu.R;

import org.parceler.Parcel;

import java.util.Locale;

@Parcel
public class MCantaTuSong {
    public int id;
    public String title;
    public String artist;
    public String genre;
    /**
     * When set by the six-argument constructor this is a string resource id, not the 1 to 3 level
     * passed in.
     */
    public int difficulty;
    /**
     * From the six-argument constructor this is display text such as "free", not a number of
     * cents.
     */
    public String money;

    /**
     * Needed by the parcel wrapper, which creates an empty song and then assigns each field
     * itself.
     */
    public MCantaTuSong() { }

    public MCantaTuSong(int id, String title, String artist, String genre, int difficulty, int price) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.genre = genre;
        this.difficulty = setRightDifficult(difficulty);
        this.money = setRightPrice(price);
    }

    // Price is given in cents
    private String setRightPrice(int price) {
        // Zero and negative prices both give "free". 100 gives "€ 1.00" and 5 gives "€ 0.05"
        // thanks to the zero-padded cents. Locale.US keeps the separator a dot whatever the device
        // locale.
        if(price > 0) {
            // For example, 1999 gives "€ 19.99" and 150 gives "€ 1.50".
            return String.format(Locale.US, "\u20ac %d.%02d", price / 100, price % 100);
        }
        else{
            return "free";
        }
    }

    // Maps the difficulty level to its string resource, easy by default
    private int setRightDifficult(int difficulty) {
        int convertedValue;
        // For example 0, 4 or -1 all reach the default branch.
        switch(difficulty) {
            case 1:
                convertedValue = R.string.songEasy;
                break;

            case 2:
                convertedValue = R.string.songNormal;
                break;

            case 3:
                convertedValue = R.string.songHard;
                break;

            default:
                convertedValue = R.string.songEasy;
                break;
        }
        return convertedValue;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getMoney() {
        return money;
    }
}
