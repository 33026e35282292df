/*
 * Saves, reads and deletes whole text files in the activity's private storage as UTF-8. Errors
 * never escape: writeData signals failure with an empty string instead of "ok", and readData
 * returns an empty string.
 */
package fun.raldatec.game;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

class FileUtil {
    private final Activity context;

    public FileUtil(Activity context) {
        this.context = context;
    }

    public String writeData(String fileName, String data) {
        // MODE_PRIVATE overwrites any existing file rather than appending, so each call stores
        // exactly the given data.
        try (FileOutputStream outStream = context.openFileOutput(fileName, Activity.MODE_PRIVATE)) {
            outStream.write(data.getBytes(StandardCharsets.UTF_8));
            return "ok";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String readData(String fileName) {
        String result = "";
        try (FileInputStream inStream = context.openFileInput(fileName)) {
            // The buffer is sized from available() and filled by one read call; a missing file
            // goes to the catch and leaves the result empty.
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            result = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteData(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // delete() returns false both for a missing file and for a failed delete, so both cases
        // produce the same failure log.
        if (file.delete()) {
            Log.i("AAA", "删除文件成功：" + fileName);
        } else {
            Log.i("AAA", "删除文件失败：" + fileName);
        }
    }
}
