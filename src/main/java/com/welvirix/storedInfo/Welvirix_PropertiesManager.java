/*
 * Loads the configuration through the asset manager of the service context, so
 * Welvirix_Constants.setContext must run before getConfigurationValues. The parsed Properties and
 * the stream stay in static fields after init returns. getConfigurationValues is the only public
 * entry point. It turns any IOException from opening or parsing the asset into a
 * Welvirix_ConfigurationErrorException with the same message and stack trace.
 */
package com.welvirix.storedInfo;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK properties asset and copies the client id, consumer key, consumer secret and the
 * optional server url into Welvirix_Constants.
 */
public final class Welvirix_PropertiesManager {
    static Properties mainProperties;
    static InputStream file;
    
    private static void init() throws IOException {
        file = Welvirix_Constants.getServiceContext().getAssets().open(Welvirix_Constants.propertiesPath);
        mainProperties = new Properties();
        mainProperties.load(file);
        file.close();
    }
    
    public static void getConfigurationValues() throws Welvirix_ConfigurationErrorException {
        try {
            init();
            // getProperty returns null for a missing key, so each setter can receive null when the
            // asset lacks that entry.
            Welvirix_Constants.setClientId(mainProperties.getProperty(Welvirix_Constants.clientIdTag));
            Welvirix_Constants.setConsumerKey(mainProperties.getProperty(Welvirix_Constants.consumerKeyTag));
            Welvirix_Constants.setConsumerSecret(mainProperties.getProperty(Welvirix_Constants.consumerSecretTag));
            // The raw value is stored as is; Welvirix_Constants.setServerUrl later treats null or
            // empty as absent.
            Welvirix_Constants.setConfiguredServerUrl(mainProperties.getProperty(Welvirix_Constants.serverUrlTag));
                        
        } catch (IOException e) {
            throw new Welvirix_ConfigurationErrorException(e.getMessage(),e.getStackTrace());
        }
    }

}
