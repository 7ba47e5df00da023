/*
 * Reads and writes the scene text as UTF-8 files, accepting only names ending in ".are" for
 * reading. When writing to a path that is missing or is a folder, it creates the missing folders
 * one level at a time. For a folder target, it writes the text to a scene.are file inside that
 * folder.
 */
package com.torrerio.ar.areffect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

class SceneFile {

    /**
     * 从本地读取AR场景文件并返回内容字符串（跳过包含"---"的行）
     *
     * @param fullName 文件名称
     * @return 场景文件内容
     */
    static String readSceneFile(String fullName) throws IOException {
        // Names with any other suffix are rejected before opening, as FileNotFoundException, which
        // callers catch as IOException.
        if (!fullName.endsWith(".are")) {
            //只支持.are格式
            throw new FileNotFoundException();
        }
        StringBuffer sb = new StringBuffer();
        FileInputStream fis = new FileInputStream(fullName);
        InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
        BufferedReader br = new BufferedReader(inputStreamReader);
        String str = "";
        while ((str = br.readLine()) != null) {
            // Any line containing "---" is dropped, and the kept lines are joined with no line
            // breaks.
            int index = str.lastIndexOf("---");
            if (index < 0) {
                sb.append(str);
            }
        }
        br.close();
        inputStreamReader.close();
        fis.close();
        return sb.toString();
    }

    /**
     * 把场景字符串写入本地文件,返回是否保存成功
     */
    static boolean writeSceneFile(String data, String fullName) throws IOException {
        // Null text returns false without touching the disk.
        if (data == null) {
            return false;
        } else {
            // Runs when the target does not exist yet or is a folder, which gets the scene file.
            // Segments are counted from index 1, so an absolute path with a leading "/" is expected.
            if(!new File(fullName).exists() || new File(fullName).isDirectory()){
                String dir = "";
                String[] split = fullName.split("/");
                for (int j = 1; j < split.length; j++) {
                    dir += "/" + split[j];
                    File f = new File(dir);
                    // Stops walking once the path reaches an existing .are file.
                    if (f.isFile() && dir.endsWith(".are")){
                        break;
                    }
                    // Missing segments that do not end in ".are" are created as folders with
                    // mkdir, one level per loop pass.
                    if (!f.exists() && !split[j].endsWith(".are")) {
                        f.mkdir();
                    }
                    // A last segment without ".are" is treated as a folder; for
                    // "/sdcard/ar/scenes" the text goes to "/sdcard/ar/scenes/scene.are".
                    if(j == split.length - 1 && !split[j].endsWith(".are")){
                        fullName += "/scene.are";
                        new File(fullName).createNewFile();
                        break;
                    }
                }
            }
            // FileOutputStream replaces any existing content of the file.
            FileOutputStream fos = new FileOutputStream(fullName);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw = new BufferedWriter(outputStreamWriter);
            bw.write(data);
            bw.flush();
            bw.close();
            outputStreamWriter.close();
            fos.close();
            // Reaching here means the text was written; failures leave through IOException
            // instead.
            return true;
        }
    }
}
