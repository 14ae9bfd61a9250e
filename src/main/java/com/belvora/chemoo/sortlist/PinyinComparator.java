package com.belvora.chemoo.sortlist;

import java.util.Comparator;

/**
 * Sorts car models by their letter: "@" first, "#" last, the rest alphabetically.
 */
public class PinyinComparator implements Comparator<CarModel> {

	@Override
	public int compare(CarModel o1, CarModel o2) {
		// The sortLetters of both models must not be null.
		return rank(o1.getSortLetters()).compareTo(rank(o2.getSortLetters()));
	}

	/**
	 * "@" and "#" mapped to keys that sort before and after every letter.
	 */
	private String rank(String letters) {
		if (letters.equals("@")) {
			// The empty string sorts before every non-empty string.
			return "";
		} else if (letters.equals("#")) {
			return "\uffff";
		}
		return letters;
	}
}
