/*
 * Gives both mojo tests the same inputs: a MavenProject com.example:shop:1.0.0 whose pom.xml path
 * lies in the given folder, a mocked MavenProjectBuilder and a front.txt of front-end lines.
 * configure must run before execute because it sets project, projectBuilder, remoteRepositories,
 * outputFile and textFilePath on the mojo. readPushed reads back what PushService wrote under
 * mp.push.dir.
 */
package com.garnedor.maven.plugins.dependencymap;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectBuilder;
import org.apache.maven.project.ProjectBuildingException;

/**
 * Sets a mojo up as Maven does for a project shop:1.0.0 with two resolved artifacts: hussar-base,
 * whose POM declares two kept and two dropped dependencies, and broken, whose POM cannot be built.
 */
final class MojoFixture {

    private MojoFixture() {
    }

    /**
     * A LinkedHashSet fixes the order in which the artifacts are met, hussar-base before broken.
     */
    static void configure(AbstracExportDependencyPlugIn mojo, File dir) throws Exception {
        MavenProject project = new MavenProject();
        project.setGroupId("com.example");
        project.setArtifactId("shop");
        project.setVersion("1.0.0");
        project.setFile(new File(dir, "pom.xml"));
        Artifact base = artifact("com.garnedor.core", "hussar-base", "2.0.0");
        Artifact broken = artifact("org.example", "broken", "1.0");
        Set<Artifact> artifacts = new LinkedHashSet<>(Arrays.asList(base, broken));
        project.setArtifacts(artifacts);

        MavenProject basePom = new MavenProject();
        // The four dependencies have scopes null, compile, null and system. The tests expect only
        // garnedor-sec and lib to become rows.
        basePom.getModel().setDependencies(Arrays.asList(
                dependency("com.garnedor.sec", "garnedor-sec", "3.0", null),
                dependency("org.example", "lib", "1.0-hussar", "compile"),
                dependency("org.apache", "commons", "1.0", null),
                dependency("com.garnedor.sys", "native", "1.0", "system")));
        MavenProjectBuilder builder = mock(MavenProjectBuilder.class);
        // eq matches these exact Artifact instances. Any other artifact would get Mockito's
        // default null from buildFromRepository.
        when(builder.buildFromRepository(eq(base), anyList(), any(), anyBoolean())).thenReturn(basePom);
        // broken always fails to build, and the tests expect execute to carry on past it and still
        // write hussar-base's rows.
        when(builder.buildFromRepository(eq(broken), anyList(), any(), anyBoolean()))
                .thenThrow(new ProjectBuildingException("broken", "no POM", (Throwable) null));

        mojo.project = project;
        mojo.projectBuilder = builder;
        // An empty list is enough because the stubbed calls accept any list through anyList.
        mojo.remoteRepositories = Collections.emptyList();
        mojo.outputFile = new File(dir, "deps.xlsx").getPath();
        File front = new File(dir, "front.txt");
        // Only the first line has four non-empty comma fields. The others give two fields, an
        // empty fourth field and five fields, and the tests expect just the first to produce a
        // row.
        Files.write(front.toPath(), Arrays.asList("vue-hussar,2.1,hussar-web,1.0", "bad,line", "a,b,c,", "a,b,c,d,e"),
                StandardCharsets.UTF_8);
        mojo.textFilePath = front.getPath();
    }

    /**
     * Returns the UTF-8 text of the single .txt file in pushDir/recipient. A missing folder, where
     * listFiles gives null, or zero or several files give null, so the caller's assertEquals
     * fails.
     */
    static String readPushed(File pushDir, String recipient) throws IOException {
        File[] texts = new File(pushDir, recipient).listFiles((d, name) -> name.endsWith(".txt"));
        return texts == null || texts.length != 1 ? null : new String(Files.readAllBytes(texts[0].toPath()), StandardCharsets.UTF_8);
    }

    private static Artifact artifact(String groupId, String artifactId, String version) {
        // Builds a compile-scoped jar artifact with no classifier and the jar handler.
        return new DefaultArtifact(groupId, artifactId, version, "compile", "jar", null, new DefaultArtifactHandler("jar"));
    }

    private static Dependency dependency(String groupId, String artifactId, String version, String scope) {
        Dependency dependency = new Dependency();
        dependency.setGroupId(groupId);
        dependency.setArtifactId(artifactId);
        dependency.setVersion(version);
        dependency.setScope(scope);
        return dependency;
    }
}
