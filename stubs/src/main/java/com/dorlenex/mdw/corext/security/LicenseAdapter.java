/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.security;

import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;

import java.io.File;

/** Answers the engine's own licence checkouts; a refusal is a SecurityException. */
public interface LicenseAdapter {

   void checkin(LicenseData data);

   LicenseData checkout(LicenseFeature feature) throws SecurityException;

   LicenseData checkoutConnector(String connectorId, ConnectorDescriptor descriptor) throws SecurityException;

   LicenseData checkoutDeployProject() throws SecurityException;

   LicenseData checkoutIDE() throws SecurityException;

   LicenseData checkoutImportMetamodel() throws SecurityException;

   LicenseData checkoutImportRulesComposer() throws SecurityException;

   LicenseData checkoutLaunchEvaluation() throws SecurityException;

   LicenseData checkoutLaunchEvaluation(File file) throws SecurityException;

   LicenseData checkoutMetamodel(String rsaEmfAddinReferenceVersion, boolean excludeNull) throws SecurityException;
}
