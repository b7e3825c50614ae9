/*
 * Finds language-resource JS files by walking HTML directory listings fetched over HTTP below a
 * configured base URL. It parses one such file's line-based JS source into key/value entries,
 * writes those entries out as a JS file for another language under a local directory, and reads
 * that file back. loadAllI18nFileModels yields models whose "unique" path is the input of
 * extractI18nFileContent. The "localeData" list it returns is what generateJSI18nFile takes, and
 * buildI18nFileContent only finds a file that generateJSI18nFile already wrote for the same
 * tlangs, unique and filename. All methods share the static base paths and the date-stamped
 * version, and checkPathValid and checkPathInDir guard every incoming path.
 */
package kd.bos.qing.i18n;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.qing.plugin.util.StringUtils;

/**
 * JS多语言服务 工具类
 *
 */
public class JSI18NUtil {

	private static final String I18N_DIRECTORY = "i18n";
	private static final String I18N_FILE_SUFFIX = ".js";
	private static final String APPID = "qing";
	private static final String DOMAIN = "qing";
	private static final String QING_ANALYSIS = "qinganalysis";
	private static final String QING_ANALYSIS_I18N = "qinganalysisi18n";
	/**
	 * Formatted once when the class loads, so the same date stays for the life of the JVM; it is
	 * stamped into every returned model and every generated file.
	 */
	private static final String version = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * Read once at class load; "unique" paths are appended to it directly, so they must begin with
	 * "/".
	 */
	private static String qingAnalysisParentPath = System.getProperty("qinganalysis.web.path", "http://static-files.example:88/bos_baseline_a_test/test/prepare/runtime/dockerfiles/static-file-service/webapp");
	private static String qingAnalysisI18nRootDir = System.getProperty("QingAnalysis.TempDir", "/var/data/QingStorage");

	/**
	 * 获取指定语言的文件列表数据.
	 *
	 * @param tlangs 语言类型
	 * @return 文件模型列表
	 * @throws java.io.IOException
	 */
	public static List<Map<String, String>> loadAllI18nFileModels(String tlangs) throws IOException {
		// Any tag containing "en", such as "en-US", is collapsed to "en", so the lookup matches
		// file names ending in "en.js".
		if (tlangs.indexOf("en") > -1) {
			tlangs = "en";
		}
		List<Map<String, String>> fileModelList = new ArrayList<>(10);
		// The same URL is passed as the root and as the current path so that found paths can later
		// be re-rooted to "/qinganalysis".
		String qingAnalysisPath = qingAnalysisParentPath + "/" + QING_ANALYSIS;
		collectI18NFileNamesFromURL(tlangs, qingAnalysisPath, qingAnalysisPath, fileModelList);

		// An empty result is reported as an error rather than returned as an empty list.
		if (fileModelList.size() == 0) {
			throw new IOException(
					"Cannot find i18n file by tlangs " + tlangs);
		}
		return fileModelList;
	}

	/**
	 * 根据文件名和文件路径，返回文件内容
	 * @param filename 文件名 format: ResultSimple-zh-CN.js 组成：英文模块名-大写或小写语言类型.js（或.json）
	 * @param filePath
	 * @return i18nResultMap 返回最终的JS多语言文件内容
	 * @throws java.io.IOException
	 */
	public static Map<String, Object> extractI18nFileContent(String tlangs, String filename, String filePath)
			throws IOException {
		Map<String, Object> i18nResultMap = new HashMap<>(4);
		List<Map<String, Map<String, String>>> i18nContentList = new ArrayList<>(10);
		checkPathValid(filePath);
		// The server decodes %XX and resolves a trailing "..", so the decoded path is checked as well.
		try {
			// A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException,
			// which is rethrown as IOException.
			checkPathValid(URLDecoder.decode(filePath, "UTF-8") + "/");
		} catch (IllegalArgumentException e) {
			throw new IOException("InvalidPath" + filePath, e);
		}
		String packageName = null;
		// filePath is expected in the form produced by collectI18NFileNamesFromURL, e.g.
		// "/qinganalysis/a/i18n/ResultSimple-zh-CN.js".
		String fileFullPath = qingAnalysisParentPath + filePath;
		URL tmpUrl=new URL(fileFullPath);
		// The stream is opened before the try block and is closed through bufferRead in the
		// finally block.
		DataInputStream tmpDataInputStream=new DataInputStream(tmpUrl.openStream());
		BufferedReader bufferRead = null;
		Map<String, String> contentMap = null;
		// Always refers to the single-key map most recently added to i18nContentList, so later
		// lines of a multi-line value can update that entry in place.
		Map<String, Map<String, String>> i18nContentMap = new HashMap<>(1);
		// Maps local variable names to their unquoted values, e.g. the line var s = "abc"; stores
		// s -> abc.
		Map<String, String> variableMap = new HashMap<>(1);

		try {
			bufferRead = new BufferedReader(new InputStreamReader(tmpDataInputStream, StandardCharsets.UTF_8));
			String tmpContent = null;
			String tmpMultiplelinesContent = null;//多行string
			String tmpMultiplelinesKey = null;
			// Set when a variable was substituted into the current line; it routes that line to
			// the concatenation branch, which clears it.
			boolean existsVariable = false;
			boolean endsWithPlus = false;//上一行以+号结尾，则本行接着多行string
			while ((tmpContent = bufferRead.readLine()) != null) {//循环读取文本内容
				if (tmpContent.length() <= 0) {
					continue;
				}

				tmpContent = tmpContent.trim();

				// Example: with s -> abc, the line key: "x" + s + "y", becomes key: "x"+s+"y", and
				// then key: "xabcy", because the pattern with quotes on both sides runs before the
				// one-sided ones. quoteReplacement keeps "$" and "\" in the value literal, and
				// Pattern.quote makes the name match literally.
				if (variableMap.size() > 0) {
					Iterator<Entry<String, String>> variableIterator = variableMap.entrySet().iterator();
					while (variableIterator.hasNext()) {
						Entry<String, String> variableEntry = variableIterator.next();
						String tmpVariableName = variableEntry.getKey();
						if (tmpContent.contains(tmpVariableName)) {
							String tmpVariableValue = Matcher.quoteReplacement(variableEntry.getValue());
							tmpVariableName = Pattern.quote(tmpVariableName);
							// Once a known variable name appears on the line, the spaces around
							// plus signs are removed before substitution.
							tmpContent = tmpContent.replaceAll("\\s*\\+\\s*", "+");
							tmpContent = tmpContent.replaceAll("\"\\+" + tmpVariableName + "\\+\"", tmpVariableValue);
							tmpContent = tmpContent.replaceAll("'\\+" + tmpVariableName + "\\+'", tmpVariableValue);
							tmpContent = tmpContent.replaceAll("\\+" + tmpVariableName + "\\+\"", tmpVariableValue);
							tmpContent = tmpContent.replaceAll("\\+" + tmpVariableName + "\\+'", tmpVariableValue);
							tmpContent = tmpContent.replaceAll(tmpVariableName + "\\+\"", tmpVariableValue);
							tmpContent = tmpContent.replaceAll(tmpVariableName + "\\+'", tmpVariableValue);

							existsVariable = true;
						}
					}
				}

				// A line starting with "//" is skipped; "//" anywhere else in a line raises an
				// error.
				if (tmpContent.contains("//")) {
					if (tmpContent.startsWith("//")) {//如果是注释，则跳转下一行
						continue;
					} else {
						String errorMsg=filePath + ", content：“" + tmpContent + "” it is not allowed to define comment content on the same line. If necessary, please set independent line-level comments.";
						throw new IOException(errorMsg);
					}
				}

				// A key line, whose colon comes before any equals sign, is no assignment.
				if (tmpContent.contains("=") && (tmpContent.indexOf(':') == -1 || tmpContent.indexOf(':') > tmpContent.indexOf('='))) {
					String[] arrContent = tmpContent.split("=", 2);
					// A line naming oPackage sets the package for the keys that follow, e.g. var
					// oPackage=a.b.c; gives "a.b.c".
					if (tmpContent.contains("oPackage")) {//获取包
						packageName = arrContent[1];
						packageName = packageName.trim();
						if (packageName.endsWith(";")) {
							packageName = packageName.substring(0, packageName.length() - 1);
						}
					} else if (tmpContent.indexOf("oManager") == -1) {
						//获取局部变量
						String variableName = arrContent[0];
						variableName = variableName.trim();
						if (variableName.startsWith("var")) {
							variableName = variableName.substring(3, variableName.length()).trim();
						}
						String variableValue = arrContent[1];
						variableValue = variableValue.trim();
						if (variableValue.endsWith(";")) {
							variableValue = variableValue.substring(0, variableValue.length() - 1);
						}
						// Drops the first and last characters, taken to be the quotes around the
						// value.
						variableValue = variableValue.substring(1, variableValue.length() - 1);

						variableMap.put(variableName, variableValue);
					}
				} else if (!tmpContent.contains("+") && !existsVariable && !endsWithPlus) {//变量的替换结果里面含有+号
					if (tmpContent.contains(":")) {
						// A key line before any oPackage line, or after a "});" reset it, is
						// rejected.
						if (packageName == null) {
							String errorMsg=filePath + ", content：“" + tmpContent + "” There is no oPacket object defined nearby.";
							throw new IOException(errorMsg);
						}

						int keyEndIndex = tmpContent.indexOf(":");
						String keyContent = tmpContent.substring(0, keyEndIndex).trim();
						// Entry keys are package-qualified, e.g. package "a.b.c" and key title
						// give "a.b.c.title".
						String key = packageName + "." + keyContent;

						String value = tmpContent.substring(keyEndIndex + 1, tmpContent.length()).trim();

						// A value without a trailing comma is the last entry of its block, so it
						// is also remembered as pending until the "});" line.
						if (value.endsWith(",")) {//以“,”为结束标志，则value内容占一行
							value = value.substring(0, value.length() - 1);
						} else {
							tmpMultiplelinesKey = key;
							if (value.endsWith("+")) {
								value = value.substring(0, value.length() - 1).trim();
							}
							tmpMultiplelinesContent = value.substring(1, value.length() - 1);
						}
						value = value.substring(1, value.length() - 1);
						contentMap = new HashMap<>(1);
						contentMap.put(tlangs, value);
						i18nContentMap = new HashMap<>(1);
						i18nContentMap.put(key, contentMap);

						// Each key gets its own single-key map in the list, keeping the file's
						// order.
						i18nContentList.add(i18nContentMap);
					} else if (tmpContent.contains("});")) {//object结束
						packageName = null;
						if (tmpMultiplelinesContent == null && tmpMultiplelinesKey == null) {
							continue;
						}

						if (i18nContentMap.get(tmpMultiplelinesKey) != null) {
							contentMap = new HashMap<>(1);
							contentMap.put(tlangs, tmpMultiplelinesContent);
							i18nContentMap.put(tmpMultiplelinesKey, contentMap);
						}
						tmpMultiplelinesContent = null;
						tmpMultiplelinesKey = null;
					}
				} else {
					existsVariable = false;
					endsWithPlus = tmpContent.endsWith("+");
					tmpContent = tmpContent.trim();
					if (tmpMultiplelinesKey != null && tmpMultiplelinesContent != null) {//生成多行string内容
						// A line holding a plus sign is a concatenation piece. With a trailing
						// plus, the quoted text before it is kept; otherwise the text after the
						// first plus is kept, less a trailing comma. Either way the outer quotes
						// are stripped.
						int iTmpContent = tmpContent.indexOf("+");
						String excludeAddContent = null;
						if (iTmpContent > -1) {
							if (tmpContent.endsWith("+")) {
								excludeAddContent = tmpContent.substring(0, tmpContent.length() - 1).trim();
							} else {
								// Example: + "def", keeps "def" after the first plus, drops the
								// comma and appends def.
								excludeAddContent = tmpContent.substring(iTmpContent + 1, tmpContent.length()).trim();
								if (excludeAddContent.endsWith(",")) {
									excludeAddContent = excludeAddContent.substring(0, excludeAddContent.length() - 1).trim();
								}
							}
							tmpMultiplelinesContent += excludeAddContent.substring(1, excludeAddContent.length() - 1);
						} else {
							// A line without a plus sign ends the string: its quotes are stripped,
							// and a trailing comma too.
							int excludeNum = 1;
							if (tmpContent.endsWith(",")) {
								excludeNum = 2;
							}
							tmpMultiplelinesContent += tmpContent.substring(1, tmpContent.length() - excludeNum);
						}
					} else {//生成单行string内容
						// A line without a colon that does not continue an open value is skipped.
						int keyEndIndex = tmpContent.indexOf(":");
						if (keyEndIndex == -1) {
							continue;
						}

						String keyContent = tmpContent.substring(0, keyEndIndex).trim();
						tmpMultiplelinesKey = packageName + "." + keyContent;
						tmpMultiplelinesContent = tmpContent.substring(keyEndIndex + 1, tmpContent.length()).trim();
						int excludeNum = 1;
						if (tmpMultiplelinesContent.endsWith(",")) {
							excludeNum = 2;
						}
						tmpMultiplelinesContent = tmpMultiplelinesContent.substring(1, tmpMultiplelinesContent.length() - excludeNum);
						tmpMultiplelinesContent = tmpMultiplelinesContent.trim();
						// Example: key: "abc" + gives the content "abc" +; stripping one character
						// at each end and trimming leaves abc", and this step removes the
						// remaining quote to give abc.
						if (tmpMultiplelinesContent.endsWith("\"") || tmpMultiplelinesContent.endsWith("'")) {
							tmpMultiplelinesContent = tmpMultiplelinesContent.substring(0, tmpMultiplelinesContent.length() - 1);
						}
					}

					// A new key gets a fresh single-key map in the list; a later line of the same
					// value updates that entry.
					if (i18nContentMap.get(tmpMultiplelinesKey) == null) {
						i18nContentMap = new HashMap<>(1);
						i18nContentList.add(i18nContentMap);
					}
					contentMap = new HashMap<>(1);
					contentMap.put(tlangs, tmpMultiplelinesContent);
					i18nContentMap.put(tmpMultiplelinesKey, contentMap);

					// A trailing comma ends the value, so the next line starts a new key.
					if (tmpContent.endsWith(",")) {
						tmpMultiplelinesContent = null;
						tmpMultiplelinesKey = null;
					}
				}
			}
		} finally {
			if (bufferRead != null) {
				bufferRead.close();
			}
		}

		// "unique" echoes the request path so the caller can pass it back to generateJSI18nFile
		// together with the "localeData" list.
		i18nResultMap.put("filename", filename);
		i18nResultMap.put("unique", filePath);
		i18nResultMap.put("version", version);
		i18nResultMap.put("localeData", i18nContentList);

		return i18nResultMap;
	}

	/**
	 * 获取或创建根目录
	 * 如果是linux环境,默认的服务器代码根目录为 /；如果是windows环境，默认的服务器代码根目录为 路径盘符如C:/
	 * @return 根目录路径
	 * @throws java.io.IOException
	 */
	private static String getOrCreateRootTmpDirPath() throws IOException {
		File tmpFile = null;
		// The leading "/" is dropped; a colon marks a Windows drive path such as "/C:/data", which
		// becomes "C:/data". Other paths are resolved under the canonical root, e.g. "/tmp/x"
		// gives "tmp/x" and then "/tmp/x" on Linux.
		String rootDir = qingAnalysisI18nRootDir.startsWith("/") ? qingAnalysisI18nRootDir.substring(1) : qingAnalysisI18nRootDir;
		if(rootDir.indexOf(':') > -1) {//windows环境(:)
			tmpFile = new File(rootDir);
		}else {
			File linuxDefaultRootFile = new File("/");
			tmpFile = new File(linuxDefaultRootFile.getCanonicalPath() + rootDir);
		}

		if(!tmpFile.exists() || !tmpFile.isDirectory()) {
			// The result of mkdirs is not checked; a failure shows up later when files are
			// created.
			tmpFile.mkdirs();
		}

		return tmpFile.getCanonicalPath();
	}

	/**
	 * 解析多语言列表数据，生成js多语言文件
	 * @param tlangs 多语言类型
	 * @param unique 文件路径
	 * @param filename 当前模板文件名称
	 * @param localeDataList 多语言内容列表
	 * @throws java.io.IOException
	 */
	public static void generateJSI18nFile(String tlangs, String unique, String filename, List<Map<String, Map<String, String>>> localeDataList)
			throws IOException{
		// Both values come back from the caller, so they are checked again before they build a
		// file path.
		checkPathValid(unique);
		checkPathValid(filename);
		Map<String, Map<String, String>> packageNameMap = new HashMap<>(16);
		for(Map<String, Map<String, String>> localeDataMap : localeDataList){
			Set<Entry<String, Map<String, String>>> entrySet = localeDataMap.entrySet();
			Iterator<Entry<String, Map<String, String>>> iteratorEntry = entrySet.iterator();
			while(iteratorEntry.hasNext()){
				Entry<String, Map<String, String>> entry = iteratorEntry.next();
				String entryKey = entry.getKey();
				Map<String, String> entryValue = entry.getValue();
				int singleKeyBeginIndex = entryKey.lastIndexOf(".");//获取内容key的起始标记点"."
				// Splits at the last dot, e.g. "a.b.c.title" gives package "a.b.c" and key
				// "title".
				String packageName = entryKey.substring(0, singleKeyBeginIndex);
				String contentKey = entryKey.substring(singleKeyBeginIndex + 1, entryKey.length());
				String contentValue = entryValue.get(tlangs);
				// A value containing a double quote is wrapped in single quotes; any other value
				// is wrapped in double quotes.
				if(contentValue.contains("\"")){
					contentValue = "'" + contentValue + "'";
				}else{
					contentValue = "\"" + contentValue + "\"";
				}

				Map<String, String> contentMap = packageNameMap.get(packageName);
				if(contentMap == null){
					contentMap = new HashMap<>(16);
					packageNameMap.put(packageName, contentMap);
				}
				contentMap.put(contentKey, contentValue);
			}

		}//for

		String oldLangs = getCurrentI18nFileTag(filename);
		// Replaces the old tag between the hyphen and the dot, e.g. ResultSimple-zh-CN.js with
		// tlangs en becomes ResultSimple-en.js.
		String newFileName = filename.replace("-" + oldLangs + ".", "-" + tlangs + ".");//替换文件名（把之前的语言唯一标示 替换为 当前语言唯一标示）
		// Every occurrence of the old file name in the path is replaced, not only the last
		// segment.
		String newFilePath = unique.replace(filename, newFileName);//替换文件路径

		// The output directory is created with mkdir, not mkdirs, so it relies on
		// getOrCreateRootTmpDirPath having created the root.
		File fileDir = new File(getOrCreateRootTmpDirPath()
				+ File.separator + QING_ANALYSIS_I18N);
		if(!fileDir.exists() || !fileDir.isDirectory()){
			fileDir.mkdir();
		}
		// newFilePath starts with a separator; checkPathInDir compares canonical forms, so the
		// resolved file must lie strictly inside fileDir.
		String newFileFullPath = fileDir.getCanonicalPath() + newFilePath;//文件输出路径
		checkPathInDir(fileDir, new File(newFileFullPath));
		// Example: "/qinganalysis/a/i18n/X-en.js" splits into "", "qinganalysis", "a", "i18n" and
		// "X-en.js"; the empty segment is skipped, and the last one is not created as a directory.
		String[] subFileNames = parseEntryNameToList(newFilePath);//把目录层级结构拆分成数组
		File tmpSubFile = null;

		StringBuilder tmpFileName = new StringBuilder(fileDir.getCanonicalPath());//根据目录层级结构生成文件夹
		for(int i = 0; i < subFileNames.length; i++){
			if(subFileNames[i].length() > 0){
				tmpFileName.append(File.separator).append(subFileNames[i]);
				tmpSubFile = new File(tmpFileName.toString());
				if(!tmpSubFile.exists() && i < subFileNames.length - 1){
					tmpSubFile.mkdir();
				}
			}
		}

		File file = new File(newFileFullPath);
		// An existing file is truncated by FileOutputStream; if createNewFile returns false, the
		// method returns without writing anything.
		if(!file.exists()){
			boolean isCreateSuccess = file.createNewFile();
			if(!isCreateSuccess){
				return;
			}
		}

		Writer out = null;
		try{
			out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			// Writes the layout that extractI18nFileContent parses: one oPackage line per package,
			// then one key:value line per entry, closed by "});". Packages and keys come out in
			// HashMap iteration order, not input order.
			out.write("(function()\r\n");
			out.write("{\r\n");
			out.write("\tvar oManager = com.kingdee.bos.qing.framework.common.MultilanguageManager;\r\n");

			Set<Entry<String, Map<String, String>>> entryPackageSet = packageNameMap.entrySet();
			Iterator<Entry<String, Map<String, String>>> iteratorPackageEntry = entryPackageSet.iterator();
			String packageName = null;
			while(iteratorPackageEntry.hasNext()){
				Entry<String, Map<String, String>> entryPackage = iteratorPackageEntry.next();
				packageName = entryPackage.getKey();
				out.write("\tvar oPackage=" + packageName + ";" + "\r\n");
				out.write("\toManager.registPackageResources(oPackage,\r\n");
				out.write("\t{\r\n");
				Map<String, String> contentMap = entryPackage.getValue();
				Set<Entry<String, String>> contentSet = contentMap.entrySet();
				Iterator<Entry<String, String>> contentIterator = contentSet.iterator();
				int contentMapSize = contentMap.size();
				int iCount = 0;
				while(contentIterator.hasNext()){
					Entry<String, String> contentEntry = contentIterator.next();
					StringBuilder content = new StringBuilder("\t\t");
					content.append(contentEntry.getKey());
					content.append(":");
					content.append(contentEntry.getValue());
					// Every entry but the last gets a comma, e.g. three entries get commas after
					// the first two, matching the parser's rule that the last value of a block has
					// no comma.
					if(++iCount < contentMapSize){
						content.append(",");
					}
					content.append("\r\n");
					out.write(content.toString());
				}//while

				out.write("\t});\r\n");
			}//while

			out.write("})();\r\n");
			// The version tag is the last line and has no line break after it.
			out.write("//i18nVersionTag: " + version);
		}finally{
			if(out != null) {
				out.close();
			}
		}
	}

	/**
	 * 获取当前i18n文件的国际化语言标识 ResultSimple-zh-CN.js  取出“zh-CN”
	 * @param filename
	 * @return
	 */
	private static String getCurrentI18nFileTag(String filename) {
		// The tag runs from the first hyphen to the first dot.
		int startIndex = filename.indexOf('-');
		int endIndex = filename.indexOf('.');
		// Example: "ResultSimple-zh-CN.js" gives "zh-CN". With no hyphen, startIndex is -1 and the
		// result starts at 0, so "Result.js" gives "Result".
		return filename.substring(startIndex + 1, endIndex);
	}

	/**
	 * 把目录层级结构拆分成数组
	 * @param fileName
	 * @return
	 */
	private static String[] parseEntryNameToList(String fileName){
		String[] pathSegments = null;
		// Backslashes take precedence over slashes, and a name with neither becomes a single
		// element.
		if(fileName.contains("\\")){//window
			pathSegments = fileName.split("\\\\");
		}else if(fileName.contains("/")){//linux
			pathSegments = fileName.split("/");
		}else{
			pathSegments = new String[]{fileName};
		}

		return pathSegments;
	}

	/**
	 * 根据当前生成的js多语言文件的tlangs,filePath,filename获取js文件内容
	 * @param tlangs 语言类型
	 * @param unique 文件路径
	 * @param filename 当前文件名
	 * @return 文件内容
	 * @throws java.io.IOException
	 */
	public static Map<String, Object> buildI18nFileContent(String tlangs, String unique, String filename)
			throws IOException{
		checkPathValid(unique);
		checkPathValid(filename);
		// The name and path are derived exactly as in generateJSI18nFile, so the two methods must
		// keep the same rules for the read to find the written file.
		String oldLangs = getCurrentI18nFileTag(filename);
		String newFileName = filename.replace("-" + oldLangs + ".", "-" + tlangs + ".");//替换文件名（把之前的语言唯一标示 替换为 当前语言唯一标示）
		String newFilePath = unique.replace(filename, newFileName);//替换文件路径

		File fileDir = new File(getOrCreateRootTmpDirPath()
				+ File.separator + QING_ANALYSIS_I18N);
		// Only the directory is checked here; a missing file makes FileInputStream throw
		// FileNotFoundException.
		if(!fileDir.exists()){
			throw new IOException("FileNotFound:" + fileDir.getCanonicalPath());
		}

		String newFileFullPath = fileDir.getCanonicalPath() + newFilePath;//文件输出路径
		File file = new File(newFileFullPath);
		checkPathInDir(fileDir, file);
		BufferedReader bufferReader = null;
		Map<String, String> contentResult = new HashMap<>(1);
		try{
			bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			StringBuilder fileWholeContent = new StringBuilder();
			String fileLineContent = null;
			while((fileLineContent = bufferReader.readLine()) != null){
				// Lines are joined without separators, so the returned text has no line breaks.
				fileWholeContent.append(fileLineContent);
			}
			contentResult.put(tlangs, fileWholeContent.toString());
		}finally{
			if(bufferReader != null) {
				bufferReader.close();
			}
		}

		// Example: "/qinganalysis/a/i18n/X-en.js" gives the build path "qinganalysis/a/i18n/".
		int startIndex = newFilePath.indexOf(QING_ANALYSIS);
		int endIndex = newFilePath.indexOf(newFileName);
		String buildPath = newFilePath.substring(startIndex, endIndex);
		Map<String, Object> result = new HashMap<>(16);
		result.put("filename", newFileName);
		result.put("unique", newFilePath);
		result.put("buildpath", buildPath);
		result.put("domain", DOMAIN);
		result.put("appId", APPID);
		result.put("version", version);
		result.put("contents", contentResult);

		return result;
	}

	/**
	 * 根据URL地址获取i18n文件列表
	 * @param langType
	 * @param rootPath
	 * @param filePath
	 * @param fileModelList
	 * @throws java.io.IOException
	 */
	private static void collectI18NFileNamesFromURL(String langType, String rootPath, String filePath, List<Map<String, String>> fileModelList) throws IOException
	{
		List<String> dirNameList = new ArrayList<>(10);
		URL url=new URL(filePath);
		DataInputStream dataInputStream = null;
		BufferedReader buffer = null;
		try {
			dataInputStream=new DataInputStream(url.openStream());
			buffer=new BufferedReader(new InputStreamReader(dataInputStream, StandardCharsets.UTF_8));
			//获取目录名
			String tmpContent = null;
			while((tmpContent = buffer.readLine()) != null){
				tmpContent = tmpContent.trim();
				String dirName = getDirectoryName(tmpContent);
				// The whole listing is read and closed before any subdirectory is visited, so only
				// one listing stream is open at a time.
				if(dirName != null){
					dirNameList.add(dirName);
				}
			}
		}finally {
			if(buffer != null) {
				buffer.close();
			}
			if(dataInputStream != null) {
				dataInputStream.close();
			}
		}

		String dirName;
		for(int i=0;i<dirNameList.size();i++){//遍历目录，收集i18n目录下的文件名
			dirName = dirNameList.get(i);

			// An "i18n" directory is not descended into; only its file entries are matched, while
			// every other directory is walked recursively.
			if(I18N_DIRECTORY.equals(dirName)) {
				String currentFilePath = filePath + "/" + I18N_DIRECTORY;
				URL tmpUrl=new URL(currentFilePath);
				DataInputStream tmpDataInputStream = null;
				BufferedReader tmpBuffer = null;
				try{
					tmpDataInputStream = new DataInputStream(tmpUrl.openStream());
					tmpBuffer=new BufferedReader(new InputStreamReader(tmpDataInputStream, StandardCharsets.UTF_8));
					String tmpContent = null;
					while((tmpContent = tmpBuffer.readLine()) != null){
						tmpContent = tmpContent.trim();
						String i18nFilename = getFileName(tmpContent);
						if(i18nFilename != null && i18nFilename.endsWith(langType + I18N_FILE_SUFFIX)){
							Map<String, String> jsFileModelMap = new HashMap<>(5);
							// The root URL prefix is replaced by "/qinganalysis", e.g. rootPath +
							// "/a/i18n" and "X-en.js" give "/qinganalysis/a/i18n/X-en.js", the
							// path extractI18nFileContent appends to the base URL.
							String unique = currentFilePath.replace(rootPath, "/" + QING_ANALYSIS)
									+ "/" + i18nFilename;
							jsFileModelMap.put("filename", i18nFilename);
							jsFileModelMap.put("unique", unique);
							jsFileModelMap.put("version", version);
							jsFileModelMap.put("appId", APPID);
							jsFileModelMap.put("domain", DOMAIN);
							fileModelList.add(jsFileModelMap);
						}
					}
				}finally{
					if(tmpBuffer != null) {
						tmpBuffer.close();
					}
					if(tmpDataInputStream != null) {
						tmpDataInputStream.close();
					}
				}

			}else{
				//获取子目录
				collectI18NFileNamesFromURL(langType, rootPath, filePath + "/" + dirName, fileModelList);
			}
		}
	}

	/**
	 * 获取文件名
	 * @param urlFileDesc
	 * @return
	 */
	private static String getFileName(String urlFileDesc){
		// Any line with href and a dot counts as a file; for the sample in the comment above, the
		// text between the first '>' and the last '<' gives "en-US.utf8.json".
		if(urlFileDesc.indexOf("href") > -1 && urlFileDesc.indexOf('.') > -1){//urlFileDesc like <a href="en-US.utf8.json">en-US.utf8.json</a>
			int startIndex = urlFileDesc.indexOf('>');
			int lastIndex = urlFileDesc.lastIndexOf('<');
			if(startIndex > -1 && lastIndex > -1){
				return urlFileDesc.substring(startIndex + 1, lastIndex);
			}
		}

		return null;
	}

	/**
	 * 获取URL中整行文本，取出其中的目录名
	 * @param urlFileDesc 每一行的文本内容，格式like <a href="en-US.utf8.json">en-US.utf8.json</a>
	 * @return
	 */
	private static String getDirectoryName(String urlFileDesc){
		// Lines with href and no dot at all count as directories. Example: <a href="sub/">sub/</a>
		// has its first '>' at 14 and its last '/' at 20, so the substring from 15 to 18 gives
		// "sub".
		if(urlFileDesc.indexOf("href") > -1 && urlFileDesc.indexOf('.') == -1){//目录
			int startIndex = urlFileDesc.indexOf('>');
			int lastIndex = urlFileDesc.lastIndexOf('/');
			if(startIndex > -1 && lastIndex > -1){
				return urlFileDesc.substring(startIndex + 1, lastIndex - 2);
			}
		}

		return null;
	}

	private static void checkPathValid(String path) throws IOException{
		// Blank or null paths pass, and only "../" or "..\" are rejected; this is why the decoded
		// path is checked with "/" appended.
		if (StringUtils.isNotBlank(path) && (path.contains("../") || path.contains("..\\"))) {
			throw new IOException("InvalidPath" + path);
		}
	}

	private static void checkPathInDir(File dir, File file) throws IOException{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops a sibling such as "qinganalysisi18nX" from matching the
		// prefix and also rejects the directory itself.
		if (!filePath.startsWith(dirPath + File.separator)) {
			throw new IOException("InvalidPath" + filePath);
		}
	}
}
