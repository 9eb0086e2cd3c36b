/*
 * Collects which resolved artifacts of the current Maven build declare a dependency whose group id
 * starts with a fixed prefix or whose version contains a fixed marker. It returns one
 * DependencyMap row for each such artifact-and-dependency pair. The abstract base holds the
 * injected project, project builder and repositories, and the user options that subclasses read to
 * shape their output. getDependencyData walks the project's resolved artifact set. It builds each
 * artifact's POM from the local and remote repositories and scans the dependencies that POM
 * declares.
 */
package com.garnedor.maven.plugins.dependencymap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.model.Dependency;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectBuilder;
import org.apache.maven.project.ProjectBuildingException;

public abstract class AbstracExportDependencyPlugIn extends AbstractMojo {

    /**
     * The Maven project reference.
     *
     * @parameter default-value="${project}"
     * @required
     */
    protected MavenProject project;

    /**
     * The project builder
     *
     * @component
     */
    protected MavenProjectBuilder projectBuilder;

    /**
     * The local repository.
     *
     * @parameter default-value="${localRepository}"
     * @readonly
     * @required
     */
    protected ArtifactRepository localRepository;

    /**
     * Remote repositories which will be searched for dependancies.
     *
     * @parameter default-value="${project.remoteArtifactRepositories}"
     * @required
     */
    protected List<ArtifactRepository> remoteRepositories;


    /**
     * Set this to {@code true} to skip all goals.
     *
     * @parameter property="skipDependencyMap" default-value="false"
     */
    protected boolean skip = false;

    /**
     * 	依赖信息输出文件
     * @parameter property="outputFile" default-value=""
     */
    protected String outputFile;

    /**
     * 	前端依赖文件存放路径
     * @parameter property="textFilePath" default-value=""
     */
    protected String textFilePath = "";

    /**
     *	发送消息开关
     * @parameter property="sendMsg" default-value=""
     */
    protected boolean sendMsg;

    /**
     * 消息接收方，all为全部
     * @parameter property="subscriber" default-value=""
     */
    protected String subscriber;

    /**
     * 消息内容模板，{0}为项目版本
     * @parameter property="message" default-value=""
     */
    protected String message = "";

    /**
     * 是否显示包名
     * @parameter property="showGroupInfo" default-value="false"
     */
    protected boolean showGroupInfo;

    /**
     * Rows come out in artifact iteration order, one for each matching declared dependency, and
     * duplicates are not removed: if two artifacts declare the same matching dependency, two rows
     * result. An empty artifact set gives an empty list.
     */
    protected List<DependencyMap> getDependencyData() throws MojoExecutionException {
        // This is the set Maven resolved for the goal's resolution scope, not the root POM's
        // declared dependency list.
        Set<Artifact> depArtifacts = this.project.getArtifacts();


        String projectVersion = project.getVersion();
        String projectArtifactId = project.getArtifactId();
        String projectGroupId = project.getGroupId();

        // Every row built here is tagged back-end; front-end rows are added by the mojo itself.
        String projectType = "backEnd";


        List<DependencyMap> rtnMap = new ArrayList<>();

        Iterator<Artifact> depArtIter = depArtifacts.iterator();

        while (depArtIter.hasNext()) {

            Artifact depArt = depArtIter.next();

            MavenProject depProject = null;
            try {
                // Reads the artifact's own POM so its direct dependencies can be listed; if this
                // fails, the catch below drops only this artifact and the loop goes on.
                depProject = projectBuilder.buildFromRepository(
                        depArt
                        , this.remoteRepositories
                        , this.localRepository
                        , true
                );

                List<Dependency> dependencyList = depProject.getDependencies();

                for (Dependency dependency : dependencyList) {
                    String groupId = depArt.getGroupId();
                    String artifactId = depArt.getArtifactId();
                    // The base version keeps the snapshot label, so a timestamped snapshot is
                    // reported as 1.0-SNAPSHOT rather than as its resolved timestamp version.
                    String version = depArt.getBaseVersion();

                    String dependencyGroupId = dependency.getGroupId();
                    String dependencyArtifactId = dependency.getArtifactId();

                    String scope = dependency.getScope();
                    // System-scoped entries are skipped before the filter is applied, while every
                    // other scope, including test and provided, is kept.
                    if ("system".equals(scope)) {
                        continue;
                    }

                    // The filter below keeps a dependency when either test holds, so a matching
                    // version is kept even if the group id does not match, and the other way
                    // round.
                    String dependencyVersion = dependency.getVersion();

                    // 只收集 com.garnedor 组或 hussar 版本的依赖
                    if (dependencyGroupId.startsWith("com.garnedor") || dependencyVersion.contains("hussar")) {

                        // showGroupInfo only decides whether group ids appear in this debug line;
                        // the row built below always stores all three coordinates on each side.
                        if (showGroupInfo) {
                            this.getLog().debug(dependencyGroupId + ":" + dependencyArtifactId + ":" + dependencyVersion + "," + groupId + ":" + artifactId + ":" + version);
                        } else {
                            this.getLog().debug(dependencyArtifactId + ":" + dependencyVersion + "," + artifactId + ":" + version);
                        }

                        // Each row links three levels: the root project, the resolved artifact
                        // whose POM was read (current), and one dependency that artifact declares.
                        DependencyMap d = new DependencyMap();

                        d.setProjectGroupId(projectGroupId);
                        d.setProjectArtifactId(projectArtifactId);
                        d.setProjectVersion(projectVersion);
                        d.setProjectType(projectType);

                        d.setCurrentArtifactId(artifactId);
                        d.setCurrentGroupId(groupId);
                        d.setCurrentVersion(version);


                        d.setDenpendencyArtifactId(dependencyArtifactId);
                        d.setDenpendencyGroupId(dependencyGroupId);
                        d.setDenpendencyVersion(dependencyVersion);


                        rtnMap.add(d);
                    }
                }
            } catch (ProjectBuildingException pe) {
                // An artifact whose POM cannot be built is passed over with a warning, so its
                // dependencies are absent from the result.
                this.getLog().warn("无法构建 " + depArt.getId() + " 的 POM，其依赖未计入：" + pe.getMessage());
                continue;
            }
        }

        // The list is never null, so callers can iterate over it directly.
        return rtnMap;
    }
}
