/*
 * Holds the GCM project number GCM_Message_Receiver passes to its superclass constructor.
 */
package com.vallefen.GCM;

public class _GCM_Configuration {
	// GCM Project_ID
	public static final String GOOGLE_PROJECT_ID = "YOUR_GCM_PROJECT_NUMBER";	
}
