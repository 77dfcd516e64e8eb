package com.garlelio.util.android.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the condition of a WHERE from parts joined with AND. Each part holds ? placeholders and
 * comes with its values, which are kept, as text, in the order of the placeholders; no value is
 * written into the SQL.
 */
public class WhereClause {

	private final StringBuilder sql = new StringBuilder();
	private final ArrayList<String> args = new ArrayList<>();

	/** Adds a condition; it is bracketed, so an OR inside it stays inside. */
	public WhereClause add(String condition, Object... values) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('(').append(condition).append(')');
		for (Object value : values) {
			// Values go in call order; their count must match the ? marks in the condition.
			args.add(toArg(value));
		}
		return this;
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			// Booleans become 1 and 0, as SQLite stores them.
			return ((Boolean) value) ? "1" : "0";
		}
		// A null value stays null in the list.
		return value == null ? null : String.valueOf(value);
	}

	/** The values, in placeholder order. */
	public List<String> getArgs() {
		// The live list, not a copy; later add calls change it.
		return args;
	}


	/** The condition; with no part, one that always holds. */
	@Override
	public String toString() {
		// 1 is a condition SQLite takes as true, so an empty clause matches every row.
		return sql.length() == 0 ? "1" : sql.toString();
	}
}
