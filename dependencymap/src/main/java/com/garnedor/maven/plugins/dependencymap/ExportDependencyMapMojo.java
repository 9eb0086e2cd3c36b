/*
 * Builds a one-sheet .xlsx report from the rows returned by getDependencyData and writes it to
 * outputFile. It can then push a text message and a timestamped copy of the file to subscribers.
 * The sheet has a styled header row, one row per back-end entry, and then front-end rows read from
 * a comma-separated text file, which are added only when group info is hidden. showGroupInfo
 * switches the layout between ten and seven columns, and the header and every data row must use
 * the same branch. The project version taken from the first back-end row feeds both the front-end
 * rows and the message template.
 */
package com.garnedor.maven.plugins.dependencymap;

import com.garnedor.mp.im.model.FileMsgBean;
import com.garnedor.mp.im.model.TextMsgBean;
import com.garnedor.mp.push.service.PushService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the collected rows, plus optional front-end rows, to an .xlsx sheet and can push the
 * result as a message.
 *
 * @goal export
 * @requiresDependencyResolution runtime
 */
public class ExportDependencyMapMojo extends AbstracExportDependencyPlugIn {

    /**
     * Order matters here: the workbook is fully built and written to outputFile before any message
     * is sent, because the message step copies that written file. Any failure inside the try
     * becomes a MojoExecutionException, and the finally block closes the stream and workbook in
     * every case.
     */
    public void execute() throws MojoExecutionException {

        // The skip flag is checked before dependency collection, so skipping also avoids building
        // any artifact POM.
        if (this.skip) {
            this.getLog().info("Skipping execution!");
            return;
        }

        List<DependencyMap> list = getDependencyData();
        // This is declared outside the try so the finally block can close it; it stays null if
        // writing never starts.
        FileOutputStream fileOutputStream = null;

        Workbook workbook = new XSSFWorkbook();
        try {
            Sheet sheet = workbook.createSheet("依赖信息统计表");
            // Index of the last written row. It starts at the header (0) and is pre-incremented
            // before each new row, so the first data row is row 1.
            int rowNum = 0;
            Row row = sheet.createRow(rowNum);

            // This style is created once and shared by every header cell.
            XSSFCellStyle style_title = (XSSFCellStyle) workbook.createCellStyle();
            style_title.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.index);
            style_title.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            style_title.setBorderBottom(BorderStyle.THIN);   //细边框
            style_title.setBorderLeft(BorderStyle.THIN);
            style_title.setBorderTop(BorderStyle.THIN);
            style_title.setBorderRight(BorderStyle.THIN);

            style_title.setAlignment(HorizontalAlignment.CENTER);

            XSSFFont font_title = (XSSFFont) workbook.createFont();
            font_title.setFontName("黑体");
            font_title.setFontHeightInPoints((short) 15);   //设置字体大小
            style_title.setFont(font_title);

            style_title.setWrapText(false);   //不自动换行


            // The content style sets no fill and no font of its own, so data cells keep the
            // workbook's default font.
            XSSFCellStyle style_content = (XSSFCellStyle) workbook.createCellStyle();
            style_content.setFillPattern(FillPatternType.NO_FILL);

            style_content.setBorderBottom(BorderStyle.THIN);
            style_content.setBorderLeft(BorderStyle.THIN);
            style_content.setBorderTop(BorderStyle.THIN);
            style_content.setBorderRight(BorderStyle.THIN);

            style_content.setAlignment(HorizontalAlignment.CENTER);


            // Stays null until the first back-end row is read. If getDependencyData returns an
            // empty list, the front-end rows get a null version, and MessageFormat renders it in
            // the message as the text null.
            String projectVersion = null;
            // Ten columns with group ids or seven without. The data loop below must take the same
            // branch and use the same column order, or values land under the wrong headings.
            if (showGroupInfo) {
                Cell cell = row.createCell(0);
                cell.setCellValue("项目包名称");
                cell.setCellStyle(style_title);

                cell = row.createCell(1);
                cell.setCellValue("项目名称");
                cell.setCellStyle(style_title);

                cell = row.createCell(2);
                cell.setCellValue("项目版本");
                cell.setCellStyle(style_title);

                cell = row.createCell(3);
                cell.setCellValue("模块类型");
                cell.setCellStyle(style_title);


                cell = row.createCell(4);
                cell.setCellValue("模块包名");
                cell.setCellStyle(style_title);

                cell = row.createCell(5);
                cell.setCellValue("模块名称");
                cell.setCellStyle(style_title);

                cell = row.createCell(6);
                cell.setCellValue("模块版本");
                cell.setCellStyle(style_title);

                cell = row.createCell(7);
                cell.setCellValue("影响到的模块包名");
                cell.setCellStyle(style_title);

                cell = row.createCell(8);
                cell.setCellValue("影响到的模块名称");
                cell.setCellStyle(style_title);

                cell = row.createCell(9);
                cell.setCellValue("影响到的模块版本");
                cell.setCellStyle(style_title);

            } else {
                Cell cell = row.createCell(0);
                cell.setCellValue("项目名称");
                cell.setCellStyle(style_title);

                cell = row.createCell(1);
                cell.setCellValue("项目版本");
                cell.setCellStyle(style_title);

                cell = row.createCell(2);
                cell.setCellValue("模块类型");
                cell.setCellStyle(style_title);


                cell = row.createCell(3);
                cell.setCellValue("模块名称");
                cell.setCellStyle(style_title);

                cell = row.createCell(4);
                cell.setCellValue("模块版本");
                cell.setCellStyle(style_title);

                cell = row.createCell(5);
                cell.setCellValue("影响到的模块名称");
                cell.setCellStyle(style_title);

                cell = row.createCell(6);
                cell.setCellValue("影响到的模块版本");
                cell.setCellStyle(style_title);
            }

            // In each data row the declared dependency fills the module columns (4-6 with group
            // ids, 3-4 without). The artifact that declares it fills the affected-module columns
            // (7-9, or 5-6).
            for (DependencyMap dependencyMap : list) {
                if (projectVersion == null) {
                    projectVersion = dependencyMap.getProjectVersion();
                }


                if (showGroupInfo) {
                    row = sheet.createRow(++rowNum);

                    Cell cell = row.createCell(0);
                    String projectGroupId = dependencyMap.getProjectGroupId();
                    cell.setCellValue(projectGroupId);
                    cell.setCellStyle(style_content);

                    cell = row.createCell(1);
                    String projectArtifactId = dependencyMap.getProjectArtifactId();
                    cell.setCellValue(projectArtifactId);
                    cell.setCellStyle(style_content);


                    cell = row.createCell(2);
                    cell.setCellValue(dependencyMap.getProjectVersion());
                    cell.setCellStyle(style_content);

                    cell = row.createCell(3);
                    // The type is written as a literal rather than read from getProjectType, which
                    // holds the same value for every row from getDependencyData.
                    cell.setCellValue("backEnd");  //后端
                    cell.setCellStyle(style_content);


                    cell = row.createCell(4);
                    String denpendencyGroupId = dependencyMap.getDenpendencyGroupId();
                    cell.setCellValue(denpendencyGroupId);
                    cell.setCellStyle(style_content);

                    cell = row.createCell(5);
                    String denpendencyArtifactId = dependencyMap.getDenpendencyArtifactId();
                    cell.setCellValue(denpendencyArtifactId);
                    cell.setCellStyle(style_content);

                    cell = row.createCell(6);
                    String denpendencyVersion = dependencyMap.getDenpendencyVersion();
                    cell.setCellValue(denpendencyVersion);
                    cell.setCellStyle(style_content);


                    cell = row.createCell(7);
                    String currentGroupId = dependencyMap.getCurrentGroupId();
                    cell.setCellValue(currentGroupId);
                    cell.setCellStyle(style_content);

                    cell = row.createCell(8);
                    String currentArtifactId = dependencyMap.getCurrentArtifactId();
                    cell.setCellValue(currentArtifactId);
                    cell.setCellStyle(style_content);


                    cell = row.createCell(9);
                    String currentVersion = dependencyMap.getCurrentVersion();
                    cell.setCellValue(currentVersion);
                    cell.setCellStyle(style_content);
                } else {
                    row = sheet.createRow(++rowNum);

                    Cell cell = row.createCell(0);
                    String projectArtifactId = dependencyMap.getProjectArtifactId();
                    cell.setCellValue(projectArtifactId);
                    cell.setCellStyle(style_content);


                    cell = row.createCell(1);
                    cell.setCellValue(dependencyMap.getProjectVersion());
                    cell.setCellStyle(style_content);


                    cell = row.createCell(2);
                    cell.setCellValue("backEnd");  //后端
                    cell.setCellStyle(style_content);


                    cell = row.createCell(3);
                    String denpendencyArtifactId = dependencyMap.getDenpendencyArtifactId();
                    cell.setCellValue(denpendencyArtifactId);
                    cell.setCellStyle(style_content);

                    cell = row.createCell(4);
                    String denpendencyVersion = dependencyMap.getDenpendencyVersion();
                    cell.setCellValue(denpendencyVersion);
                    cell.setCellStyle(style_content);

                    cell = row.createCell(5);
                    String currentArtifactId = dependencyMap.getCurrentArtifactId();
                    cell.setCellValue(currentArtifactId);
                    cell.setCellStyle(style_content);


                    cell = row.createCell(6);
                    String currentVersion = dependencyMap.getCurrentVersion();
                    cell.setCellValue(currentVersion);
                    cell.setCellStyle(style_content);
                }
            }


            // 前端依赖文件每行四列，以逗号分隔
            File file = new File(textFilePath);
            // Front-end rows have only the seven-column layout, so they are appended only when
            // group ids are hidden. If the file does not exist, nothing is added and no error is
            // raised.
            if (file.exists() && !showGroupInfo) {
                try (FileReader reader = new FileReader(file);
                     BufferedReader bufferReader = new BufferedReader(reader);) {
                    String line = null;
                    while ((line = bufferReader.readLine()) != null) {
                        if (line != null) {
                            // split drops trailing empty fields, so a line like a,b,c, yields
                            // three parts and is skipped; lines with five or more parts are
                            // skipped too. For example, ui-lib,1.2.0,app-shell,3.0.1 gives module
                            // ui-lib 1.2.0 affecting app-shell 3.0.1.
                            String[] split = line.split(",");
                            if (split.length == 4) {
                                row = sheet.createRow(++rowNum);

                                Cell cell = row.createCell(0);
                                // Front-end rows use a fixed project name and the back-end project
                                // version instead of the root project's own artifact id.
                                String projectArtifactId = "hussar-front";
                                cell.setCellValue(projectArtifactId);
                                cell.setCellStyle(style_content);


                                cell = row.createCell(1);
                                cell.setCellValue(projectVersion);
                                cell.setCellStyle(style_content);


                                cell = row.createCell(2);
                                cell.setCellValue("frontEnd");  //前端
                                cell.setCellStyle(style_content);

                                cell = row.createCell(3);
                                cell.setCellValue(split[0]);
                                cell.setCellStyle(style_content);

                                cell = row.createCell(4);
                                cell.setCellValue(split[1]);
                                cell.setCellStyle(style_content);

                                cell = row.createCell(5);
                                cell.setCellValue(split[2]);
                                cell.setCellStyle(style_content);


                                cell = row.createCell(6);
                                cell.setCellValue(split[3]);
                                cell.setCellStyle(style_content);
                            }
                        }


                    }
                }
            }

            // row now refers to the last row written, and getLastCellNum is one past its last cell
            // index, so this sizes columns 0-6 or 0-9. With no data rows, the header row sets the
            // count.
            for (int i = 0; i < row.getLastCellNum(); i++) {
                sheet.autoSizeColumn(i);
            }

            // Any existing file at outputFile is overwritten, and a relative path is resolved
            // against the process working directory.
            fileOutputStream = new FileOutputStream(new File(outputFile));
            workbook.write(fileOutputStream);


            this.getLog().info("");
            this.getLog().info("------------------------------------------------------------------------");
            this.getLog().info("依赖信息已导出到文件：" + new File(outputFile).getCanonicalPath());
            this.getLog().info("------------------------------------------------------------------------");

            // Sending needs both sendMsg and a subscriber: if subscriber is null, nothing is sent
            // even when sendMsg is true.
            if (sendMsg && subscriber != null) {
                List<String> userIds = new ArrayList<>();
                userIds.add(subscriber);
                // 接收方为 all 时发送给全部用户
                if ("all".equalsIgnoreCase(subscriber)) {
                    // The all check ignores case, so ALL or All also clear the list.
                    userIds.clear();
                }

                // {0} is replaced by the version, so a template of release {0} ready with version
                // 1.4.0 gives release 1.4.0 ready. Single quotes in the template act as
                // MessageFormat escapes.
                String msg = MessageFormat.format(message, projectVersion);
                TextMsgBean textmsgBean = new PushService().buildTextMsgBean(msg);
                boolean textResult = new PushService().postMessage(textmsgBean, userIds);

                // The copy is named with a 14-digit timestamp running from year down to seconds,
                // and placed in the project base directory. REPLACE_EXISTING covers two runs that
                // finish within the same second.
                LocalDateTime currentTime = LocalDateTime.now();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
                String currentTimeString = currentTime.format(formatter);

                Path originalPath = Paths.get(outputFile);
                Path newPath = Paths.get(this.project.getBasedir().getCanonicalPath() + "/dependency-info-" + currentTimeString + ".xlsx");
                Files.copy(originalPath, newPath, StandardCopyOption.REPLACE_EXISTING);


                FileMsgBean filemsgBean = new PushService().buildFileMsgBean(newPath.toFile());
                boolean fileResult = new PushService().postMessage(filemsgBean, userIds);
                // Both sends must report success for the info lines to be logged. A false from
                // either one only logs an error and does not fail the build.
                if (fileResult && textResult) {
                    this.getLog().info("");
                    this.getLog().info("------------------------------------------------------------------------");
                    this.getLog().info("文件已通关消息平台发送给相关负责人！");
                    this.getLog().info("------------------------------------------------------------------------");
                } else {
                    this.getLog().error("");
                    this.getLog().error("------------------------------------------------------------------------");
                    this.getLog().error("文件发送失败！");
                    this.getLog().error("------------------------------------------------------------------------");
                }

                // The copy is removed only if nothing above threw; otherwise it stays in the base
                // directory.
                Files.delete(newPath);
            }

        } catch (Exception e) {
            // Any failure while writing or sending fails the Maven build.
            throw new MojoExecutionException("依赖信息导出失败！", e);
        } finally {
            // Close errors are printed rather than rethrown, so they never replace an exception
            // already thrown from the try block.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                workbook.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
