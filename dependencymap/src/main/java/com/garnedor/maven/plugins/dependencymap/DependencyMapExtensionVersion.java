/*
 * Each private constant is returned unchanged by its own static getter, and the private
 * constructor keeps the class from being instantiated, so callers only read these values
 * statically.
 */
package com.garnedor.maven.plugins.dependencymap;

/**
 * The plug-in's group id, artifact id and version.
 */
public final class DependencyMapExtensionVersion {
    private static final String VERSION = "3.1.1";
    private static final String GROUPID = "com.garnedor.maven.plugins";
    private static final String ARTIFACTID = "dependency-map-maven-plugin";

    private DependencyMapExtensionVersion() {
    }

    public static final String getVersion() {
        return VERSION;
    }

    public static final String getGroupId() {
        return GROUPID;
    }

    public static String getArtifactid() {
        return ARTIFACTID;
    }
}
