package com.garlelio.app.reader.annotation;

import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk2.api.helper.Optionals;
import com.garlelio.util.lang.CompareUtils;

import java.util.Comparator;

/**
 * Sorts annotations by location in the text content
 */
public class AnnotationComparator implements Comparator {
	/**
	 * Raw comparator: anything that is not an Annotation throws ClassCastException.
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		Annotation lhsAnnot = (Annotation) lhs;
		Annotation rhsAnnot = (Annotation) rhs;
		return compareAnnotations(lhsAnnot, rhsAnnot);
	}

	public int compareAnnotations(Annotation lhs, Annotation rhs) {
		int lhsVersion = Optionals.orZero(lhs.version);
		int rhsVersion = Optionals.orZero(rhs.version);
		// Only two version-2 annotations compare by text position. Any other pair compares by
		// version alone, so two equal non-2 versions compare equal.
		if (lhsVersion == 2 && rhsVersion == 2) {
			return CompareUtils.compare(parseSortValue(lhs.patch), parseSortValue(rhs.patch));
		} else {
			return CompareUtils.compare(lhsVersion, rhsVersion);
		}
	}

	// Reads the number that starts at the fifth character of the patch and ends before the first comma.
	private int parseSortValue(String highlight) {
		// The patch must be non-null and contain a comma after index 4, or this throws. For
		// "xxxx120,5" it reads 120.
		return Integer.parseInt(highlight.substring(4, highlight.indexOf(',')));
	}
}
