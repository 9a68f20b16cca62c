package com.pb.spectrum.cli;

/**
 * Gives the version of the command-line client.
 */
public class VersionProvider {

    public static String getVersion() {
        throw new UnsupportedOperationException("finished in the REST issue");
    }
}
