package com.garlelio.sdk.premium.billing;

import com.garlelio.sdk.util.ErrorReport;

/**
 * An error has occurred during a purchase
 */
public class BillingError {

	/**
	 * The type tells the caller how to react; the report can be null.
	 */
	private final ErrorType type;
	private final ErrorReport report;

	public static enum ErrorType {
		/**
		 * An error that makes the app unable to fulfill the operation.
		 */
		FATAL,
		/**
		 * The user cancelled the last process they started.
		 */
		CANCEL,
		/**
		 * An error for which the operation may be reattempted later.
		 */
		TEMPORARY,
		/**
		 * The product was already purchased by the user.
		 */
		ALREADY_PURCHASED
	}

	public BillingError(ErrorType type, ErrorReport report) {
		this.type = type;
		this.report = report;
	}
	/**
	 * Creates an error with no report attached.
	 */
	public BillingError(ErrorType type) {
		this(type, null);
	}

	public ErrorType getType() {
		return type;
	}

	public ErrorReport getReport() {
		return report;
	}
}
