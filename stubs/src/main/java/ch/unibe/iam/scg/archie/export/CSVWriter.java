// Stand-in for the statistics framework's CSV export: the provider's headings and rows, one line
// each, fields separated by ';' and quoted when they hold ';', '"' or a line break.
package ch.unibe.iam.scg.archie.export;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import ch.unibe.iam.scg.archie.model.AbstractDataProvider;

public class CSVWriter {
	public static void writeFile(AbstractDataProvider provider, String path) throws IOException{
		try (PrintWriter out = new PrintWriter(path, StandardCharsets.UTF_8)) {
			out.println(line(new ArrayList<Object>(provider.getDataSet().getHeadings())));
			for (Comparable<?>[] row : provider.getDataSet().getContent()) {
				out.println(line(List.of((Object[]) row)));
			}
		}
	}

	private static String line(List<Object> fields){
		StringJoiner line = new StringJoiner(";");
		for (Object field : fields) {
			String text = field == null ? "" : field.toString();
			if (text.contains(";") || text.contains("\"") || text.contains("\n")) {
				text = "\"" + text.replace("\"", "\"\"") + "\"";
			}
			line.add(text);
		}
		return line.toString();
	}
}
