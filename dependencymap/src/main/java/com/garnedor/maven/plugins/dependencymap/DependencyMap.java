/*
 * A plain data holder for one edge found by the dependency scan. It holds the coordinates of the
 * root project with its type, of the resolved artifact whose POM was read, and of one dependency
 * that artifact declares. The base plugin fills rows through the setters and the mojo reads them
 * through the getters when writing the sheet. Every field starts null and no setter validates its
 * input.
 */
package com.garnedor.maven.plugins.dependencymap;

public class DependencyMap {
    private String projectGroupId;
    private String projectArtifactId;
    private String projectType;
    private String projectVersion;
    private String currentGroupId;
    private String currentArtifactId;
    private String currentVersion;
    /**
     * The denpendency spelling is shared by these fields and their accessors, and both the base
     * plugin and the mojo call the accessors as spelled. Renaming one side means changing the
     * other callers too.
     */
    private String denpendencyGroupId;
    private String denpendencyArtifactId;
    private String denpendencyVersion;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getDenpendencyGroupId() {
        return denpendencyGroupId;
    }

    public void setDenpendencyGroupId(String denpendencyGroupId) {
        this.denpendencyGroupId = denpendencyGroupId;
    }

    public String getDenpendencyArtifactId() {
        return denpendencyArtifactId;
    }

    public void setDenpendencyArtifactId(String denpendencyArtifactId) {
        this.denpendencyArtifactId = denpendencyArtifactId;
    }

    public String getDenpendencyVersion() {
        return denpendencyVersion;
    }

    public void setDenpendencyVersion(String denpendencyVersion) {
        this.denpendencyVersion = denpendencyVersion;
    }

    public String getCurrentArtifactId() {
        return currentArtifactId;
    }

    public void setCurrentArtifactId(String currentArtifactId) {
        this.currentArtifactId = currentArtifactId;
    }

    public String getCurrentGroupId() {
        return currentGroupId;
    }

    public void setCurrentGroupId(String currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    public String getProjectGroupId() {
        return projectGroupId;
    }

    /**
     * The parameter is named groupId, but it assigns projectGroupId, not any of the other group id
     * fields.
     */
    public void setProjectGroupId(String groupId) {
        this.projectGroupId = groupId;
    }

    public String getProjectArtifactId() {
        return projectArtifactId;
    }

    public void setProjectArtifactId(String artifactId) {
        this.projectArtifactId = artifactId;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

}
