// Stand-in for the JSONArrayToExcelXls library (not served by any registry): writes a JSONArray of
// objects as an .xls sheet (Apache POI HSSF) to <Download>/<fileName>.xls, one column per key.
package in.paythrough.jsonarraytoexcelcsv;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JSONArrayToExcelXls {

    /**
     * Columns are the keys of all objects in first-seen order; with withHeader the first row names
     * them. Returns whether the file was written.
     */
    public static boolean saveExcelFile(Context context, String fileName, JSONArray rows, boolean withHeader) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            Iterator<String> names = row == null ? null : row.keys();
            while (names != null && names.hasNext()) {
                String name = names.next();
                if (!keys.contains(name)) {
                    keys.add(name);
                }
            }
        }
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet("Sheet1");
        int rowIndex = 0;
        if (withHeader) {
            HSSFRow header = sheet.createRow(rowIndex++);
            for (int c = 0; c < keys.size(); c++) {
                header.createCell(c).setCellValue(keys.get(c));
            }
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            HSSFRow line = sheet.createRow(rowIndex++);
            for (int c = 0; c < keys.size(); c++) {
                line.createCell(c).setCellValue(row == null || row.isNull(keys.get(c)) ? "" : String.valueOf(row.opt(keys.get(c))));
            }
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, fileName + ".xls"));
            workbook.write(out);
            out.close();
            workbook.close();
            return true;
        } catch (Exception e) {
            Log.w("JSONArrayToExcelXls", fileName + " not written: " + e);
            return false;
        }
    }
}
