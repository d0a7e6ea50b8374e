// Stand-in for the host's spreadsheet reader ch.elexis.core.importer.div.importers.ExcelWrapper;
// hands on to Apache POI and gives each row's cells as text.
package ch.elexis.core.importer.div.importers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelWrapper {
	private final DataFormatter formatter = new DataFormatter();
	private Sheet sheet;
	private int columns;

	/** One type per column; every column is read as text, so only their number counts. */
	public void setFieldTypes(Class<?>[] types){
		columns = types.length;
	}

	public boolean load(InputStream in, int sheetIndex){
		try {
			Workbook workbook = WorkbookFactory.create(in);
			sheet = workbook.getSheetAt(sheetIndex);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	public int getFirstRow(){
		return sheet.getFirstRowNum();
	}

	public int getLastRow(){
		return sheet.getLastRowNum();
	}

	/** The cells of the row as text, as many as there are field types ("" for empty cells). */
	public List<String> getRow(int index){
		List<String> ret = new ArrayList<>();
		Row row = sheet.getRow(index);
		int count = columns > 0 ? columns : row == null ? 0 : row.getLastCellNum();
		for (int i = 0; i < count; i++) {
			ret.add(row == null || row.getCell(i) == null ? "" : formatter.formatCellValue(row.getCell(i)));
		}
		return ret;
	}
}
