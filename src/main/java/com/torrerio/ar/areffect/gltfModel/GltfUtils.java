/*
 * Converts between GltfModel and JSON text with Gson and moves that text to and from a file as
 * UTF-8; Gltf uses these methods for loading, exporting and saving.
 */
package com.torrerio.ar.areffect.gltfModel;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

class GltfUtils {
    private static final String TAG = "GltfUtils";

    static String toJsonStr(GltfModel gltfModel) {
        Gson gson = new Gson();
        return gson.toJson(gltfModel);
    }


    static GltfModel toJavaBean(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, GltfModel.class);
    }


    static String getJsonStrFromGltf(String filePath) {
        StringBuffer buf = new StringBuffer();
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            InputStreamReader InputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(InputStreamReader);
            String string = "";
            // Lines are appended with no separator; in valid JSON a line break is only whitespace
            // between tokens, so dropping it keeps the text parseable.
            while ((string = bufferedReader.readLine()) != null) {
                // Any line that contains "---" anywhere is skipped whole, not just the marker.
                if (string.lastIndexOf("---") >= 0) {
                    continue;
                }
                buf.append(string);
            }
            bufferedReader.close();
            InputStreamReader.close();
            fileInputStream.close();
        } catch (IOException e) {
            // A read error is only logged; the caller gets the lines read before it, or an empty
            // string.
            Log.e(TAG, "getJsonStrFromGltf: ", e);
        }
        return buf.toString();
    }

    static boolean setGltfFromJsonStr(String jsonStr, String filePath) throws IOException {
        // Null text returns false before the file is opened, leaving the file untouched.
        if (jsonStr == null) {
            return false;
        }
        // The FileOutputStream truncates an existing file, so the text replaces the old contents
        // rather than being appended.
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
        BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
        bufferedWriter.write(jsonStr);
        bufferedWriter.flush();
        bufferedWriter.close();
        outputStreamWriter.close();
        fileOutputStream.close();
        return true;
    }


}
