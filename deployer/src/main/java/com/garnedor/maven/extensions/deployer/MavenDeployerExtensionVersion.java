package com.garnedor.maven.extensions.deployer;

/** 版本信息 */
public final class MavenDeployerExtensionVersion {
  /** 当前GROUPID */
  private static final String GROUPID = "com.garnedor.maven.extensions";
  /** 当前版本的版本信息 */
  private static final String VERSION = "0.5.0";

  /**
   * prevent the instantiation
   */
  private MavenDeployerExtensionVersion() {
  }

  /**
   * 获取版本信息
   *
   * @return 版本信息
   */
  public static final String getVersion() {
    // Fixed string literal, so it changes only when VERSION is edited here.
    return VERSION;
  }

  /**
   * 获取GROUPID
   *
   * @return GROUPID
   */
  public static final String getGroupId() {
    // Also a fixed literal with no runtime lookup.
    return GROUPID;
  }

}
