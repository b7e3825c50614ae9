/*
 * Tests the language-file utility end to end against a real static file server, started once for
 * the class. Listing finds one language's files, extraction reads their entries, generation writes
 * another language's file and build reads it back. Tests that generate the English report delete
 * or rewrite it first, so they do not depend on test order.
 */
package kd.bos.qing.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * JSI18NUtil的测试，静态文件服务器为src/test/nginx.conf所配的真实nginx
 *
 */
public class JSI18NUtilTest {

	private static final String REPORT_UNIQUE = "/qinganalysis/report/i18n/Report-zh-CN.js";
	private static final String BAR_UNIQUE = "/qinganalysis/chart/bar/i18n/Bar-zh-CN.js";
	/**
	 * The generated English report lands under the QingAnalysis.TempDir system property, in a
	 * qinganalysisi18n folder that mirrors the unique path.
	 */
	private static final File REPORT_EN_FILE = new File(System.getProperty("QingAnalysis.TempDir"),
			"qinganalysisi18n/qinganalysis/report/i18n/Report-en.js");

	private static Process nginx;

	@BeforeClass
	public static void startNginx() throws Exception {
		// -p makes the working directory the prefix, so the relative config path resolves. "daemon
		// off" keeps the server in the foreground, so this Process handle owns it and destroy
		// stops it.
		nginx = new ProcessBuilder("nginx", "-p", System.getProperty("user.dir"), "-c", "src/test/nginx.conf", "-g", "daemon off;")
				.inheritIO().start();
		// Polls up to 100 times, 100 ms apart, so setup waits about ten seconds for port 18088 to
		// accept a connection before failing.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", 18088)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		fail("nginx did not answer on 127.0.0.1:18088");
	}

	@AfterClass
	public static void stopNginx() throws Exception {
		// Waits for the server to exit so it does not outlive the tests.
		nginx.destroy();
		nginx.waitFor();
	}

	@Test
	public void loadListsTheLanguageFilesOfEveryI18nFolder() throws IOException {
		// Keyed by file name, so the assertion checks that exactly these two files are listed,
		// each with its unique path.
		Map<String, String> uniqueByFilename = new HashMap<>();
		for (Map<String, String> fileModel : JSI18NUtil.loadAllI18nFileModels("zh-CN")) {
			uniqueByFilename.put(fileModel.get("filename"), fileModel.get("unique"));
		}
		Map<String, String> expected = new HashMap<>();
		expected.put("Report-zh-CN.js", REPORT_UNIQUE);
		expected.put("Bar-zh-CN.js", BAR_UNIQUE);
		assertEquals(expected, uniqueByFilename);
	}

	@Test
	public void extractReadsEachEntryOfTheFile() throws IOException {
		Map<String, Object> result = JSI18NUtil.extractI18nFileContent("zh-CN", "Report-zh-CN.js", REPORT_UNIQUE);
		assertEquals(REPORT_UNIQUE, result.get("unique"));
		Map<String, String> expected = new HashMap<>();
		expected.put("demo.report.tip", "欢迎使用 轻分析 报表");
		expected.put("demo.report.title", "报表");
		expected.put("demo.report.quote", "他说\"你好\"");
		expected.put("demo.report.desc", "第一行第二行");
		expected.put("demo.report.note", "第一段第二段");
		assertEquals(expected, values(localeData(result), "zh-CN"));
	}

	@Test
	public void generateWritesTheFileOfTheOtherLanguage() throws IOException {
		Files.deleteIfExists(REPORT_EN_FILE.toPath());
		generateReportInEnglish();

		List<String> lines = new ArrayList<>();
		int entriesWithComma = 0;
		for (String line : Files.readAllLines(REPORT_EN_FILE.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			// Strips a trailing comma only from key:value lines, so entry text matches exactly and
			// commas get counted. Five entries with four commas means the last entry has none.
			if (line.endsWith(",") && line.contains(":")) {
				entriesWithComma++;
				line = line.substring(0, line.length() - 1);
			}
			lines.add(line);
		}
		// The quote entry is expected in single quotes because its text holds double quotes.
		assertTrue(lines.containsAll(Arrays.asList("var oPackage=demo.report;", "tip:\"EN 欢迎使用 轻分析 报表\"",
				"title:\"EN 报表\"", "quote:'EN 他说\"你好\"'", "desc:\"EN 第一行第二行\"", "note:\"EN 第一段第二段\"")));
		assertEquals("a comma between entries only", 4, entriesWithComma);

		// Unique and file name both name the English file, yet the zh-CN file is expected, so the
		// target language decides the written name. ../../legend resolves from report/i18n to
		// qinganalysis/legend/i18n.
		File legendFile = new File(REPORT_EN_FILE.getParentFile(), "../../legend/i18n/Legend-zh-CN.js");
		Files.deleteIfExists(legendFile.toPath());
		Map<String, Map<String, String>> legend = new HashMap<>();
		legend.put("demo.legend.title", new HashMap<>());
		legend.get("demo.legend.title").put("zh-CN", "图例");
		JSI18NUtil.generateJSI18nFile("zh-CN", "/qinganalysis/legend/i18n/Legend-en.js", "Legend-en.js", Arrays.asList(legend));
		assertTrue(legendFile.isFile());
	}

	@Test
	public void buildReadsTheGeneratedFileBack() throws IOException {
		generateReportInEnglish();
		// Given the zh-CN unique and file name with target en, build must derive Report-en.js, its
		// unique path, and a build path without a leading slash.
		Map<String, Object> result = JSI18NUtil.buildI18nFileContent("en", REPORT_UNIQUE, "Report-zh-CN.js");
		assertEquals("Report-en.js", result.get("filename"));
		assertEquals("/qinganalysis/report/i18n/Report-en.js", result.get("unique"));
		assertEquals("qinganalysis/report/i18n/", result.get("buildpath"));
		// Lines are joined with no separator, so the expected contents are the file with its line
		// breaks dropped.
		String contents = String.join("", Files.readAllLines(REPORT_EN_FILE.toPath(), StandardCharsets.UTF_8));
		assertEquals(contents, ((Map<?, ?>) result.get("contents")).get("en"));
	}

	@Test
	public void refusesWhatTheJobsCannotServe() {
		assertMessage("Cannot find i18n file", () -> JSI18NUtil.loadAllI18nFileModels("ja"));
		// A .. segment is refused even though this path would normalize back to the valid report
		// file.
		assertMessage("InvalidPath", () -> JSI18NUtil.extractI18nFileContent("zh-CN", "Report-zh-CN.js",
				"/qinganalysis/../qinganalysis/report/i18n/Report-zh-CN.js"));
		assertMessage("InvalidPath", () -> JSI18NUtil.extractI18nFileContent("zh-CN", "i18n", "/qinganalysis/report/i18n/.."));
		assertMessage("not allowed to define comment", () -> JSI18NUtil.extractI18nFileContent("zh-CN",
				"Comment-zh-CN.js", "/qinganalysis/errors/Comment-zh-CN.js"));
		assertMessage("no oPacket", () -> JSI18NUtil.extractI18nFileContent("zh-CN",
				"NoPackage-zh-CN.js", "/qinganalysis/errors/NoPackage-zh-CN.js"));
		// No ja file exists for the bar chart, so build fails with an IOException whatever its
		// message.
		assertThrows(IOException.class, () -> JSI18NUtil.buildI18nFileContent("ja", BAR_UNIQUE, "Bar-zh-CN.js"));
	}

	/**
	 * 抽取报表文件，把每个值改为英文（前缀EN）后生成en文件
	 */
	private static void generateReportInEnglish() throws IOException {
		List<Map<String, Map<String, String>>> localeData = localeData(
				JSI18NUtil.extractI18nFileContent("zh-CN", "Report-zh-CN.js", REPORT_UNIQUE));
		for (Map<String, Map<String, String>> entry : localeData) {
			for (Map<String, String> value : entry.values()) {
				value.put("en", "EN " + value.get("zh-CN"));
			}
		}
		JSI18NUtil.generateJSI18nFile("en", REPORT_UNIQUE, "Report-zh-CN.js", localeData);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Map<String, String>>> localeData(Map<String, Object> extracted) {
		return (List<Map<String, Map<String, String>>>) extracted.get("localeData");
	}

	private static Map<String, String> values(List<Map<String, Map<String, String>>> localeData, String tlangs) {
		Map<String, String> values = new HashMap<>();
		for (Map<String, Map<String, String>> entry : localeData) {
			for (Entry<String, Map<String, String>> keyValue : entry.entrySet()) {
				values.put(keyValue.getKey(), keyValue.getValue().get(tlangs));
			}
		}
		return values;
	}

	/**
	 * The message doubles as the assertion text, so a failure shows what the utility actually
	 * said.
	 */
	private static void assertMessage(String expected, ThrowingRunnable call) {
		String message = assertThrows(IOException.class, call).getMessage();
		assertTrue(message, message.contains(expected));
	}
}
