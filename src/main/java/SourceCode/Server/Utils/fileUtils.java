package SourceCode.Server.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * File helpers of the exporter. Errors are logged and reported by the return value.
 */
public class fileUtils {

    /** Creates the file, and its missing parent folders, when it doesn't exist. */
    public static boolean createFile(String pathFile) {
        try {
            FileUtils.touch(new File(pathFile));
            return true;
        } catch (IOException ex) {
            Logger.getLogger(fileUtils.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    public static boolean wirteFile(String pathFile, String content) {
        try {
            FileUtils.writeStringToFile(new File(pathFile), content, "UTF-8");
            return true;
        } catch (IOException ex) {
            Logger.getLogger(fileUtils.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /** The absolute paths of the files in the folder, sorted; empty when there is no folder. */
    public static List<String> getList_PathFile(String pathFolder, boolean recursive) {
        List<String> paths = new ArrayList<>();
        File folder = new File(pathFolder);
        if (folder.isDirectory()) {
            FileUtils.listFiles(folder, null, recursive).forEach(file -> paths.add(file.getAbsolutePath()));
            paths.sort(null);
        }
        return paths;
    }

    /** The file's text, or "" when it can't be read. */
    public static String readFileToString(String pathFile, String encoding) {
        try {
            return FileUtils.readFileToString(new File(pathFile), encoding);
        } catch (IOException ex) {
            Logger.getLogger(fileUtils.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    /**
     * Writes the lines of content as the rows of a workbook at pathFile, one cell per field split
     * on the literal separator: .xlsx gives an XSSF workbook, any other name an HSSF (.xls) one.
     */
    public static void convert_CSV_To_XLS(String content, String separator, String pathFile) {
        try (Workbook workbook = pathFile.endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
                OutputStream out = Files.newOutputStream(Paths.get(pathFile))) {
            Sheet sheet = workbook.createSheet();
            String[] lines = content.split("\n");
            for (int r = 0; r < lines.length; r++) {
                Row row = sheet.createRow(r);
                String[] fields = lines[r].split(Pattern.quote(separator), -1);
                for (int c = 0; c < fields.length; c++) {
                    row.createCell(c).setCellValue(fields[c]);
                }
            }
            workbook.write(out);
        } catch (IOException ex) {
            Logger.getLogger(fileUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
