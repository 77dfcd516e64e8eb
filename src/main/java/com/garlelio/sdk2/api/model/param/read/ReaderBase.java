package com.garlelio.sdk2.api.model.param.read;

/**
 * Reads one request parameter, given as text, as the type a field wants; an unset parameter
 * (null) reads as null.
 */
public class ReaderBase {

	private String value;

	public ReaderBase() {
	}

	public ReaderBase(String value) {
		this.value = value;
	}

	/** Points the reader at the next parameter value. */
	public ReaderBase set(String value) {
		// Lets one reader be reused across parameters. It returns this so calls chain.
		this.value = value;
		return this;
	}

	public boolean isSet() {
		return value != null;
	}

	public String asString() {
		return value;
	}

	public Long asLong() {
		if (value == null) return null;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			// Decimal text falls back to a double cast toward zero: "2.9" gives 2 and "-2.9" gives
			// -2. Text that is no number throws NumberFormatException.
			return (long) Double.parseDouble(value.trim());
		}
	}

	public Integer asInt() {
		Long l = asLong();
		// Narrows with no range check: 4294967297 reads as 1.
		return l != null ? l.intValue() : null;
	}

	public Double asDouble() {
		return value != null ? Double.parseDouble(value.trim()) : null;
	}

	/** A double that may be written with a comma as the decimal mark. */
	public Double asDoubleAlt() {
		// Only the mark is swapped: "1,5" gives 1.5, but "1.000,5" becomes "1.000.5" and throws.
		return value != null ? Double.parseDouble(value.trim().replace(',', '.')) : null;
	}

	/** "1"/"true" are true, anything else false. */
	public Boolean asBoolean() {
		if (value == null) return null;
		String v = value.trim();
		// Case counts only for "true"; "TRUE" is true, while "yes" and "0" are false.
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}
}
