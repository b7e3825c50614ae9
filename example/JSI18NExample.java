/*
 * Runs each source-language file through extract, generate and build, in that order. Each
 * extracted entry gets the target language filled in from the source text. The target file is then
 * written, read back and printed.
 */
import java.util.List;
import java.util.Map;

import kd.bos.qing.i18n.JSI18NUtil;

/**
 * JSI18NUtil示例：列出第一个参数所给语言的文件，逐个抽取，以原文充当第二个参数所给语言的译文，
 * 生成并构建每个文件，打印构建结果
 *
 */
public class JSI18NExample {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		String sourceLangs = args[0];
		String targetLangs = args[1];
		for (Map<String, String> fileModel : JSI18NUtil.loadAllI18nFileModels(sourceLangs)) {
			String filename = fileModel.get("filename");
			String unique = fileModel.get("unique");
			Map<String, Object> extracted = JSI18NUtil.extractI18nFileContent(sourceLangs, filename, unique);
			// Each entry maps a key to a map from language to text, and the language arguments
			// double as that map's keys.
			List<Map<String, Map<String, String>>> localeData = (List<Map<String, Map<String, String>>>) extracted.get("localeData");
			for (Map<String, Map<String, String>> entry : localeData) {
				for (Map<String, String> value : entry.values()) {
					// 译者的译文应写在这里，示例以原文代替
					value.put(targetLangs, value.get(sourceLangs));
				}
			}
			JSI18NUtil.generateJSI18nFile(targetLangs, unique, filename, localeData);
			System.out.println(JSI18NUtil.buildI18nFileContent(targetLangs, unique, filename));
		}
	}
}
