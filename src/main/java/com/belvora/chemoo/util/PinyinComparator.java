/*
 * Orders car brands by acronym, putting "@" first and "#" last, and ordering all other acronyms
 * with String.compareTo.
 */
package com.belvora.chemoo.util;

import com.belvora.chemoo.vo.CarBrandVO;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CarBrandVO> {

	@Override
	public int compare(CarBrandVO o1, CarBrandVO o2) {
		// Equal acronyms, including two "@" or two "#", compare as equal.
		if (o1.getAcronym().equals(o2.getAcronym())) {
			return 0;
		} else if (o1.getAcronym().equals("@")
				|| o2.getAcronym().equals("#")) {
			return -1;
		} else if (o1.getAcronym().equals("#")
				|| o2.getAcronym().equals("@")) {
			return 1;
		} else {
			// Plain lexicographic comparison by character code, so "A" comes before "B".
			return o1.getAcronym().compareTo(o2.getAcronym());
		}
	}

}
