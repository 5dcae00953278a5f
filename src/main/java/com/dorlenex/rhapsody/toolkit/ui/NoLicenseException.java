package com.dorlenex.rhapsody.toolkit.ui;

/**
 * Thrown when a license is not available.
 */
public class NoLicenseException extends RuntimeException {
	
	public NoLicenseException(String featureName) {
		// For feature "x" the message reads: No license feature "x" available.
		super("No license feature \"" + featureName + "\" available.");
	}
	
}
