package com.garnedor.maven.plugins.dependencymap;

/**
 * The getters return their own literals and not the constants, so a changed constant must be
 * changed in its getter too.
 */
public final class DependencyMapExtensionVersion {
    private static final String VERSION = "3.1.1";
    private static final String GROUPID = "com.garnedor.maven.plugins";
    private static final String ARTIFACTID = "dependency-map-maven-plugin";

    private DependencyMapExtensionVersion() {
    }

    public static final String getVersion() {
        return "3.1.1";
    }

    public static final String getGroupId() {
        return "com.garnedor.maven.plugins";
    }

    public static String getArtifactid() {
        return "dependency-map-maven-plugin";
    }
}
