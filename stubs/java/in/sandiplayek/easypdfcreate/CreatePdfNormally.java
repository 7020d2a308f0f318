// Stand-in for the easypdfcreate library (not served by any registry): writes the text line by line
// in Courier on A4 pages as a plain PDF 1.4 file, <Download>/<fileName>.pdf.
package in.sandiplayek.easypdfcreate;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CreatePdfNormally {

    private static final int LINES_PER_PAGE = 58;
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    public CreatePdfNormally(Context context) {
    }

    /** Failures are logged, so that a receipt's PDF tap never ends the screen. */
    public void create(String text, String fileName) {
        String[] lines = (text == null ? "" : text).split("\n", -1);
        List<String> pages = new ArrayList<>();
        for (int first = 0; first < lines.length; first += LINES_PER_PAGE) {
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 13 TL 36 806 Td\n");
            for (int i = first; i < Math.min(lines.length, first + LINES_PER_PAGE); i++) {
                content.append('(').append(escape(lines[i])).append(") Tj T*\n");
            }
            pages.add(content.append("ET").toString());
        }
        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream for each page.
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
        for (int p = 0; p < pages.size(); p++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            String stream = pages.get(p);
            objects.add("<< /Length " + stream.getBytes(LATIN1).length + " >>\nstream\n" + stream + "\nendstream");
        }
        try {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            pdf.write("%PDF-1.4\n".getBytes(LATIN1));
            int[] offsets = new int[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                offsets[i] = pdf.size();
                pdf.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(LATIN1));
            }
            int xref = pdf.size();
            StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                tail.append(String.format("%010d 00000 n \n", offset));
            }
            tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            pdf.write(tail.toString().getBytes(LATIN1));
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, fileName + ".pdf"));
            out.write(pdf.toByteArray());
            out.close();
        } catch (Exception e) {
            Log.w("CreatePdfNormally", fileName + ".pdf not written: " + e);
        }
    }

    private static String escape(String line) {
        StringBuilder out = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\').append(c);
            } else if (c >= 32 && c < 256) {
                out.append(c);
            } else if (c != '\r') {
                out.append('?');
            }
        }
        return out.toString();
    }
}
