/*
 * Sorts RecordDto objects by comma-separated sort keys, each with a matching asc or desc
 * direction. The constructor builds an ordered chain of per-field comparators, and compare walks
 * it and returns the first non-zero result, so later keys only break ties. isDefaultSorting tells
 * whether the request amounts to plain ascending index order.
 */
package com.veldetia.eventlink.services;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A composite comparator for {@link RecordDto} objects. It's constructed from
 * three fields: index, rejectedReason, and originalFileName.
 */
public class RecordDtoComparator implements Comparator<RecordDto> {

	private interface FieldComparator {
		int compare(RecordDto left, RecordDto right);
	}

	private static class IndexComparator implements FieldComparator {
		boolean isDescending;

		IndexComparator(boolean isDescending) {
			this.isDescending = isDescending;
		}

		@Override
		public int compare(RecordDto left, RecordDto right) {
			// For example, indices 3 and 7 give -4 when ascending and 4 when descending.
			return isDescending ? right.getIndex() - left.getIndex() : left
					.getIndex() - right.getIndex();
		}
	}

	private static class RejectedReasonComparator implements FieldComparator {
		boolean isDescending;

		RejectedReasonComparator(boolean isDescending) {
			this.isDescending = isDescending;
		}

		@Override
		public int compare(RecordDto left, RecordDto right) {
			// Null reasons count as empty and so sort first when ascending. String.compareTo is
			// case-sensitive, so "Zip" sorts before "apple".
			String l = getNonNull(left.getRejectedReason());
			String r = getNonNull(right.getRejectedReason());
			return isDescending ? r.compareTo(l) : l.compareTo(r);
		}
	}

	private static class OriginalFilenameComparator implements FieldComparator {
		boolean isDescending;

		OriginalFilenameComparator(boolean isDescending) {
			this.isDescending = isDescending;
		}

		@Override
		public int compare(RecordDto left, RecordDto right) {
			String l = getNonNull(left.getOriginalFilename());
			String r = getNonNull(right.getOriginalFilename());
			return isDescending ? r.compareTo(l) : l.compareTo(r);
		}
	}

	private static String getNonNull(String val) {
		return val == null ? "" : val;
	}

	private List<FieldComparator> comparators = new ArrayList<FieldComparator>();

	private boolean isDefaultSorting;

	/**
	 * Null arguments mean "index" and "asc". Keys match index, rejectedreason or originalfilename
	 * case-insensitively. Any other key adds no comparator but still clears the default-sorting
	 * flag.
	 */
	public RecordDtoComparator(String sortFields, String sortDirections) {
		if (sortFields == null) {
			sortFields = "index";
		}
		if (sortDirections == null) {
			sortDirections = "asc";
		}

		String[] fields = sortFields.split(",");
		String[] directions = sortDirections.split(",");
		Set<String> handled = new HashSet<String>();
		this.isDefaultSorting = true;
		boolean isSortedByIndex = false;
		for (int i = 0; i < fields.length; ++i) {
			String field = fields[i].toLowerCase().trim();
			// A repeated key keeps only its first direction, so keys "index,Index" with directions
			// "desc,asc" sort descending.
			if (!handled.contains(field)) {
				handled.add(field);
				// Directions pair with keys by position, and a missing or non-"desc" direction
				// means ascending. For example, keys "rejectedReason,index" with directions "desc"
				// sort reasons descending, then index ascending.
				boolean isDescending = i < directions.length
						&& directions[i].trim().equalsIgnoreCase("desc");
				if (field.equals("index")) {
					if (isDescending) {
						this.isDefaultSorting = false;
					}
					isSortedByIndex = true;
					this.comparators.add(new IndexComparator(isDescending));
				} else {
					this.isDefaultSorting = false;
					if (field.equals("rejectedreason")) {
						this.comparators.add(new RejectedReasonComparator(
								isDescending));
					} else if (field.equals("originalfilename")) {
						this.comparators.add(new OriginalFilenameComparator(
								isDescending));
					}
				}
			}
		}

		// Always fall back to ascending index order.
		if (this.comparators.isEmpty() || !isSortedByIndex) {
			// Because it is added last, index only breaks ties. An index key requested explicitly
			// keeps its own direction and gets no second comparator.
			this.comparators.add(new IndexComparator(false));
		}
	}

	/**
	 * Are the sorting parameters equivalent to the default parameters, i.e.
	 * "index asc"?
	 */
	public boolean isDefaultSorting() {
		return this.isDefaultSorting;
	}

	@Override
	public int compare(RecordDto left, RecordDto right) {
		for (FieldComparator comparator : this.comparators) {
			int cmp = comparator.compare(left, right);
			if (cmp != 0) {
				return cmp;
			}
		}
		return 0;
	}

}
