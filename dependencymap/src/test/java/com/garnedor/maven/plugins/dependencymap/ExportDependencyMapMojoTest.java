/*
 * Runs ExportDependencyMapMojo against the project that MojoFixture builds and reads the workbook
 * back as pipe-joined lines from the sheet 依赖信息统计表. setUp configures a new mojo for each test.
 * Each test then changes one or two fields, calls execute, and compares the rows or the files
 * found under mp.push.dir. tearDown clears that system property because it is JVM-wide and would
 * otherwise carry a deleted temporary folder into later tests.
 */
package com.garnedor.maven.plugins.dependencymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportDependencyMapMojoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ExportDependencyMapMojo mojo = new ExportDependencyMapMojo();

    @Before
    public void setUp() throws Exception {
        MojoFixture.configure(mojo, tmp.getRoot());
    }

    @After
    public void tearDown() {
        System.clearProperty("mp.push.dir");
    }

    /**
     * The expected rows follow from the fixture. hussar-base's dependencies garnedor-sec and lib
     * each become a backEnd row with hussar-base 2.0.0 as the affected module. commons, the
     * system-scoped native and the unbuildable broken artifact give no row. Of the four front.txt
     * lines only the four-field one appears, under project hussar-front with the project's version
     * 1.0.0.
     */
    @Test
    public void exportsBackEndRowsAndFourFieldFrontEndLines() throws Exception {
        mojo.execute();

        assertEquals(Arrays.asList(
                "项目名称|项目版本|模块类型|模块名称|模块版本|影响到的模块名称|影响到的模块版本",
                "shop|1.0.0|backEnd|garnedor-sec|3.0|hussar-base|2.0.0",
                "shop|1.0.0|backEnd|lib|1.0-hussar|hussar-base|2.0.0",
                "hussar-front|1.0.0|frontEnd|vue-hussar|2.1|hussar-web|1.0"), sheet());
    }

    /**
     * With showGroupInfo set, the header gains the three group id columns and the front.txt row is
     * expected to vanish, leaving only the two backEnd rows.
     */
    @Test
    public void showGroupInfoWritesTenColumnsAndNoFrontEndRows() throws Exception {
        mojo.showGroupInfo = true;

        mojo.execute();

        assertEquals(Arrays.asList(
                "项目包名称|项目名称|项目版本|模块类型|模块包名|模块名称|模块版本|影响到的模块包名|影响到的模块名称|影响到的模块版本",
                "com.example|shop|1.0.0|backEnd|com.garnedor.sec|garnedor-sec|3.0|com.garnedor.core|hussar-base|2.0.0",
                "com.example|shop|1.0.0|backEnd|org.example|lib|1.0-hussar|com.garnedor.core|hussar-base|2.0.0"), sheet());
    }

    /**
     * The {0} in message is expected to be filled with the project version, so 版本{0}已发布 becomes
     * 版本1.0.0已发布. The workbook should also reach alice as a copy named dependency-info- followed
     * by fourteen digits.
     */
    @Test
    public void pushesMessageAndDatedCopyToSubscriber() throws Exception {
        File pushDir = tmp.newFolder("push");
        System.setProperty("mp.push.dir", pushDir.getPath());
        mojo.sendMsg = true;
        mojo.subscriber = "alice";
        mojo.message = "版本{0}已发布";

        mojo.execute();

        assertEquals("版本1.0.0已发布", MojoFixture.readPushed(pushDir, "alice"));
        String[] sheets = new File(pushDir, "alice").list((d, name) -> name.endsWith(".xlsx"));
        assertEquals(1, sheets.length);
        assertTrue(sheets[0], sheets[0].matches("dependency-info-\\d{14}\\.xlsx"));
        // No file of that dated name may be left in the project folder after the push.
        assertFalse(new File(tmp.getRoot(), sheets[0]).exists());
    }

    /**
     * Fields copied from a new mojo keep the defaults it declares, and the test expects those to
     * mean no front-end rows. That leaves the header plus two backEnd rows, three in all, and an
     * empty pushed text.
     */
    @Test
    public void withoutTextFileAndMessageExportsBackEndRowsAndPushesEmptyText() throws Exception {
        // textFilePath and message as Maven leaves them when they are not given
        mojo.textFilePath = new ExportDependencyMapMojo().textFilePath;
        mojo.message = new ExportDependencyMapMojo().message;
        File pushDir = tmp.newFolder("push");
        System.setProperty("mp.push.dir", pushDir.getPath());
        mojo.sendMsg = true;
        mojo.subscriber = "alice";

        mojo.execute();

        assertEquals(3, sheet().size());
        assertEquals("", MojoFixture.readPushed(pushDir, "alice"));
    }

    /**
     * skip must stop execute before the workbook is written, so the fixture's deps.xlsx never
     * appears.
     */
    @Test
    public void skipWritesNoSheet() throws Exception {
        mojo.skip = true;

        mojo.execute();

        assertFalse(new File(mojo.outputFile).exists());
    }

    /**
     * Joins each row's cell values with |. Every cell must hold text, since POI's
     * getStringCellValue throws on a numeric cell.
     */
    private List<String> sheet() throws Exception {
        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(mojo.outputFile))) {
            for (Row row : workbook.getSheet("依赖信息统计表")) {
                StringBuilder line = new StringBuilder();
                for (Cell cell : row) {
                    line.append(line.length() == 0 ? "" : "|").append(cell.getStringCellValue());
                }
                rows.add(line.toString());
            }
        }
        return rows;
    }
}
