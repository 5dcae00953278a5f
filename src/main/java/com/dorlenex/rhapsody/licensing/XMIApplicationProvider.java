/*
 * Supplies a fixed application identity and a licence adapter that decides every request locally.
 * Connector, deploy, evaluation, metamodel and plain feature checkouts are granted by building
 * LicenseData directly, while the rules editor, metamodel import and rules-composer import
 * checkouts are refused with LicenseException.
 */
package com.dorlenex.rhapsody.licensing;

import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;
import com.dorlenex.mdw.corext.app.ApplicationProvider;
import com.dorlenex.mdw.corext.app.InternalApplication;
import com.dorlenex.mdw.corext.security.LicenseAdapter;
import com.dorlenex.mdw.corext.security.LicenseData;
import com.dorlenex.mdw.corext.security.LicenseException;
import com.dorlenex.mdw.corext.security.LicenseFeature;

import java.io.File;

public class XMIApplicationProvider implements ApplicationProvider {

  @Override
  public InternalApplication createApplication() {
    return new InternalApplication() {
      @Override
      public String getName() {
        return "Rhapsody XMI Toolkit";
      }
      
      @Override
      public String getID() {
        return "RPXMI";
      }
    };
  }
  
  @Override
  public LicenseAdapter createLicenseAdapter() {
    return new LicenseAdapter() {
      
      // The adapter holds no state for a checkout, so checkin has nothing to release.
      @Override
      public void checkin(LicenseData data) {
      }
      
      @Override
      public LicenseData checkout(LicenseFeature feature) throws SecurityException {
        // Echoes the requested feature back as granted, whatever feature is asked for.
        return new LicenseData(feature);
      }
      
      @Override
      public LicenseData checkoutConnector(String connectorId, ConnectorDescriptor descriptor) throws SecurityException {
        // connectorId and descriptor are not read, so every connector is granted the same feature.
        return new LicenseData(new LicenseFeature("XMI.connector", "1.0"));
      }
      
      @Override
      public LicenseData checkoutDeployProject() throws SecurityException {
        return new LicenseData(new LicenseFeature("XMI.Deploy", "1.0"));
      }
      
      @Override
      public LicenseData checkoutIDE() throws SecurityException {
        // These three refusals throw instead of returning, so any caller must handle the exception
        // to learn that the feature is unavailable.
        throw new LicenseException("No license for XMI Toolkit Rules Editor.");
      }
      
      @Override
      public LicenseData checkoutImportMetamodel() throws SecurityException {
        throw new LicenseException("No license for XMI Toolkit Import Metamodel.");
      }
      
      @Override
      public LicenseData checkoutImportRulesComposer() throws SecurityException {
        throw new LicenseException("No license for XMI Toolkit Import.");
      }
      
      @Override
      public LicenseData checkoutLaunchEvaluation() throws SecurityException {
        // Both evaluation overloads grant the same feature; the file argument is never consulted.
        return new LicenseData(new LicenseFeature("RPXMI", "1.0"));
      }
      
      @Override
      public LicenseData checkoutLaunchEvaluation(File file) throws SecurityException {
        return new LicenseData(new LicenseFeature("RPXMI", "1.0"));
      }
      
      @Override
      public LicenseData checkoutMetamodel(String rsaEmfAddinReferenceVersion, boolean excludeNull)
          throws SecurityException {
        // Neither parameter affects the result.
        return new LicenseData(new LicenseFeature("XMI.metamodel", "1.0"));
      }
    };
  }
  
}
