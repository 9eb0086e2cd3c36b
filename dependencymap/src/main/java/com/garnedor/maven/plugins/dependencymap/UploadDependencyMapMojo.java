/*
 * Gathers dependency records from the inherited getDependencyData, appends front-end records read
 * from a comma-separated text file, posts them all as one JSON payload to uploadUrl with the
 * client credentials, and logs whether the response reports success. It can then push a text
 * notice whose wording depends on that result. State from the parent (skip, textFilePath, sendMsg,
 * subscriber) steers each step. The order matters: the project version found in the first step is
 * reused for the file records, the payload and the notice.
 */
package com.garnedor.maven.plugins.dependencymap;

import cn.hutool.json.JSONArray;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.mp.im.model.TextMsgBean;
import com.garnedor.mp.push.service.PushService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * 将冲突和额外依赖数据上传到版本管理系统
 *
 * @goal upload
 * @requiresDependencyResolution runtime
 */
public class UploadDependencyMapMojo extends AbstracExportDependencyPlugIn{


    /**
     * 消息内容
     * @parameter property="message"
     */
    @Parameter( property = "message")
    protected String message = "";
    /**
     * 依赖信息上传地址
     * @parameter property="uploadUrl"
     * @required
     */
    @Parameter( property = "uploadUrl",required = true)
    protected String uploadUrl;

    /**
     * 上传的clientId
     * @parameter property="clientId"
     * @required
     */
    @Parameter( property = "clientId",required = true)
    protected String clientId;

    /**
     * 上传的clientSecret
     * @parameter property="clientSecret"
     * @required
     */
    @Parameter( property = "clientSecret",required = true)
    protected String clientSecret;





    /**
     * Runs only when skip is false. Nothing is uploaded or pushed when uploadUrl is null, and the
     * notice is only sent after an upload attempt.
     */
    @Override
    public void execute() throws MojoExecutionException {

        if (!skip) {
            // File records are added to this same list later, so the returned list must accept
            // add.
            List<DependencyMap> list = getDependencyData();


            //获取后端projectVersion
            String projectVersion = null;

            // Takes the first non-null project version and stops. For versions [null, "1.2",
            // "1.3"] it picks "1.2". If every entry is null, or the list is empty, the version
            // stays null and is sent as null.
            for(DependencyMap dependencyMap : list){
                if(projectVersion == null){
                    projectVersion = dependencyMap.getProjectVersion();
                }
                if(projectVersion != null){
                    break;
                }
            }
            // A missing file is skipped without any message; only read errors fail the goal.
            File textFile = new File(textFilePath);
            if(textFile.exists()){
                try (BufferedReader bufferReader = new BufferedReader(new FileReader(textFile))) {
                    String line = null;
                    while ((line = bufferReader.readLine()) != null) {
                        if(line != null) {
                            String[] split = line.split(",");
                            // Only lines with exactly four fields are kept, in the order
                            // dependency, its version, affected module, its version. "a,1.0,b,2.0"
                            // becomes one record, while "a,1.0,b" is ignored. So is "a,1.0,b,",
                            // because String.split drops trailing empty fields.
                            if(split.length == 4) {
                                DependencyMap dependencyMap = new DependencyMap();
                                // Every file record gets the same fixed project name and type,
                                // plus the version found above.
                                dependencyMap.setProjectArtifactId("hussar-front");
                                dependencyMap.setProjectVersion(projectVersion);
                                dependencyMap.setProjectType("frontEnd");
                                dependencyMap.setDenpendencyArtifactId(split[0]);
                                dependencyMap.setDenpendencyVersion(split[1]);
                                dependencyMap.setCurrentArtifactId(split[2]);
                                dependencyMap.setCurrentVersion(split[3]);
                                list.add(dependencyMap);
                            }
                        }
                    }
                } catch (Exception  e) {
                    // Any exception while reading aborts the whole goal, so nothing is uploaded.
                    throw new MojoExecutionException("读取前端依赖文件失败！", e);
                }
            }


            if(uploadUrl != null){
                // The payload holds backendVersion and importList. Each record's getters map to
                // fixed key names, so renaming a key changes what the server receives.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("backendVersion",projectVersion);
                JSONArray importList = new JSONArray();
                for(DependencyMap dependencyMap : list){
                    JSONObject obj = new JSONObject();
                    obj.put("projectName",dependencyMap.getProjectArtifactId());
                    obj.put("iterationVersion",dependencyMap.getProjectVersion());
                    obj.put("moduleType",dependencyMap.getProjectType());
                    obj.put("moduleName",dependencyMap.getDenpendencyArtifactId());
                    obj.put("moduleVersion",dependencyMap.getDenpendencyVersion());
                    obj.put("affectedModuleName",dependencyMap.getCurrentArtifactId());
                    obj.put("affectedModuleVersion",dependencyMap.getCurrentVersion());
                    importList.add(obj);
                }
                jsonObject.put("importList",importList);


                String uploadResult =  UploadUtil.postMessage(clientId,clientSecret,uploadUrl,jsonObject);

                // On success the configured message is used as it is. It still passes through
                // MessageFormat below, so single quotes in it must be doubled and {0} becomes the
                // project version.
                String tmpMessage = this.message;
                JSONObject json = JSONObject.parseObject(uploadResult);
                // Only a response whose success key is present and true counts as a success. A
                // missing key is treated as a failure.
                if(json.containsKey("success") && json.getBooleanValue("success") ){
                    getLog().info("");
                    getLog().info("------------------------------------------------------------------------");
                    getLog().info("依赖信息已更新到版本管理系统！");
                    getLog().info("------------------------------------------------------------------------");
                }else {
                    String msg = json.getString("msg");
                    // On failure the configured message is replaced. {0} is filled with the
                    // project version when the push is built below; quotes and braces in msg are
                    // escaped so that MessageFormat keeps them as text.
                    tmpMessage = "当前前迭代【{0}】,执行依赖信息自动化更新失败！"+String.valueOf(msg).replace("'", "''").replace("{", "'{'");
                    getLog().info("");
                    getLog().info("------------------------------------------------------------------------");
                    getLog().info("依赖信息更新失败！"+ msg);
                    getLog().info("------------------------------------------------------------------------");
                }

                //执行推送操作
                if (sendMsg) {
                    // A null subscriber leaves the list empty.
                    List<String> userIds = new ArrayList<>();
                    if (subscriber != null) {
                        userIds.add(subscriber);
                    }
                    // The value "all" is not passed on as a user id; it empties the list instead.
                    if("all".equalsIgnoreCase(subscriber)){
                        userIds.clear();
                    }
                    // For example, "Version {0} updated" with projectVersion "1.2" gives "Version
                    // 1.2 updated".
                    String msg = MessageFormat.format(tmpMessage,projectVersion);
                    TextMsgBean textmsgBean = new PushService().buildTextMsgBean(msg);
                    // The push result is only logged. A failed push does not fail the build.
                    boolean textResult = new PushService().postMessage(textmsgBean, userIds);
                    if(textResult){
                        getLog().info("");
                        getLog().info("------------------------------------------------------------------------");
                        getLog().info("推送通知成功！");
                        getLog().info("------------------------------------------------------------------------");
                    }else {
                        getLog().error("");
                        getLog().error("------------------------------------------------------------------------");
                        getLog().error("推送通知失败！");
                        getLog().error("------------------------------------------------------------------------");
                    }

                }

            }
        } else {
            // With skip set, no data is gathered, read, uploaded or pushed.
            getLog().info("Skipping execution!");
        }


    }
}
